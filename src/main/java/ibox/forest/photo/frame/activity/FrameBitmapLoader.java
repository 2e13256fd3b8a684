/*
 * Lists the asset folder "frames", sorts the names and decodes each asset into a bitmap, returning
 * them in that order; the edit screen's gallery positions index this list.
 */
package ibox.forest.photo.frame.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.NoSuchPaddingException;

/**
 * Loads the frames that the edit screen offers, from the app's assets folder "frames", in the
 * order of their file names.
 */
public class FrameBitmapLoader {
    static final String FRAME_FOLDER = "frames";

    public static ArrayList<Bitmap> loadBitmaps(Context context)
            throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        AssetManager assets = context.getAssets();
        String[] names = assets.list(FRAME_FOLDER);
        // Sorting gives the same order on every load; it compares strings, so "frame10.png" comes
        // before "frame2.png".
        Arrays.sort(names);
        ArrayList<Bitmap> frames = new ArrayList<>();
        for (String name : names) {
            InputStream in = assets.open(FRAME_FOLDER + "/" + name);
            try {
                frames.add(BitmapFactory.decodeStream(in));
            } finally {
                // Closed in finally, so the asset stream is released even if decoding throws.
                in.close();
            }
        }
        return frames;
    }
}
