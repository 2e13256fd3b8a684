package ibox.forest.photo.frame;

import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import host.MediaStoreProvider;
import ibox.forest.photo.frame.activity.AppConstants;

/** A device with its storage mounted and its media store in place, and photo files made on it. */
final class TestPhotos {
    private TestPhotos() {
    }

    static File mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        return new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER_NAME);
    }

    /** A PNG of the given size: the left half in one colour, the right half in another. */
    static File save(File file, int width, int height, int left, int right) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Width 5 gives columns 0 and 1 the left colour and 2 to 4 the right.
                bitmap.setPixel(x, y, x < width / 2 ? left : right);
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so opaque colours read back exactly; the quality argument is
            // ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
