/*
 * Small replacement for the effect library's EffectFragment (the library is not served here).
 * a() builds the static state d: 34 colour effects, each a 4x5 colour matrix laid out as
 * android.graphics.ColorMatrix lays out its array. a(int, Bitmap) applies effect i to the pixels
 * of a mutable bitmap in place.
 */
package com.lyrebirdstudio.lyrebirdlibrary;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;

import java.util.ArrayList;
import java.util.List;

public class EffectFragment {
    public static List<float[]> d;

    public static void a() {
        List<float[]> effects = new ArrayList<>();
        effects.add(saturation(0f));                                     // grey
        effects.add(concat(saturation(0f), scale(1.07f, 0.74f, 0.43f, 0f))); // sepia
        effects.add(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}); // negative
        for (int degrees = 30; degrees < 360; degrees += 30) {
            effects.add(hue(degrees));                                   // 11 hue turns
        }
        effects.add(saturation(0.5f));                                   // muted
        effects.add(saturation(1.6f));                                   // vivid
        effects.add(saturation(2.4f));                                   // intense
        effects.add(contrast(0.6f));                                     // soft
        effects.add(contrast(1.4f));                                     // contrast
        effects.add(contrast(1.8f));                                     // strong contrast
        effects.add(scale(1f, 1f, 1f, 40f));                             // bright
        effects.add(scale(1f, 1f, 1f, -40f));                            // dark
        effects.add(scale(1.15f, 1.02f, 0.8f, 0f));                      // warm
        effects.add(scale(0.8f, 0.98f, 1.2f, 0f));                       // cool
        effects.add(new float[]{0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0}); // channels BRG
        effects.add(new float[]{0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0}); // channels GBR
        effects.add(scale(1f, 0f, 0f, 0f));                              // red only
        effects.add(scale(0f, 1f, 0f, 0f));                              // green only
        effects.add(scale(0f, 0f, 1f, 0f));                              // blue only
        effects.add(concat(saturation(0f), scale(0.7f, 0.85f, 1.2f, 0f))); // night
        effects.add(concat(saturation(0.4f), scale(1.1f, 1f, 0.8f, 20f))); // vintage
        effects.add(concat(contrast(0.7f), scale(1f, 1f, 1f, 30f)));     // faded
        effects.add(concat(saturation(0f), contrast(1.8f)));             // black and white
        effects.add(concat(saturation(0f), scale(0.6f, 1.1f, 0.6f, 0f))); // green tint
        d = effects;
    }

    public static void a(int index, Bitmap bitmap) {
        float[] m = d.get(index);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c), a = Color.alpha(c);
            pixels[i] = Color.argb(clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]),
                    clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]),
                    clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]),
                    clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]));
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    private static float[] saturation(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        return matrix.getArray();
    }

    private static float[] scale(float r, float g, float b, float offset) {
        return new float[]{r, 0, 0, 0, offset, 0, g, 0, 0, offset, 0, 0, b, 0, offset, 0, 0, 0, 1, 0};
    }

    private static float[] contrast(float contrast) {
        float offset = 128f * (1f - contrast);
        return scale(contrast, contrast, contrast, offset);
    }

    /** Turns the hue around the grey axis, keeping luminance. */
    private static float[] hue(float degrees) {
        double rad = Math.toRadians(degrees);
        float cos = (float) Math.cos(rad), sin = (float) Math.sin(rad);
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return new float[]{
                lr + cos * (1 - lr) - sin * lr, lg - cos * lg - sin * lg, lb - cos * lb + sin * (1 - lb), 0, 0,
                lr - cos * lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb - cos * lb - sin * 0.283f, 0, 0,
                lr - cos * lr - sin * (1 - lr), lg - cos * lg + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0};
    }

    /** The matrix that applies first, then second. */
    private static float[] concat(float[] first, float[] second) {
        ColorMatrix matrix = new ColorMatrix(first);
        matrix.postConcat(new ColorMatrix(second));
        return matrix.getArray();
    }
}
