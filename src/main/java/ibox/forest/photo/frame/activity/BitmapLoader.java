package ibox.forest.photo.frame.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
    /**
     * Decodes the image that a content: or file: Uri names. Throws IOException when the Uri
     * cannot be opened or holds no image.
     */
    public static Bitmap loadBitmap(Context context, Uri uri) throws IOException {
        // openInputStream throws FileNotFoundException when the Uri cannot be opened.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for bytes that hold no image, such as a text file.
            if (bitmap == null) {
                throw new IOException("No image in " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }
}
