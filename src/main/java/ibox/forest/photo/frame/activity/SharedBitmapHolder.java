package ibox.forest.photo.frame.activity;

import android.graphics.Bitmap;

/**
 * Hands the captured edit result to FinalActivity without putting the bitmap in an intent.
 */
public class SharedBitmapHolder {
    /**
     * Written before FinalActivity starts, which reads it in onCreate.
     */
    public static Bitmap finalBitmap;
}
