/*
 * Shows the bitmap left in SharedBitmapHolder.finalBitmap. On first creation only, it writes that
 * bitmap as a PNG into the FramedPhotos folder on external storage, registers the file with the
 * media scanner and toasts the outcome. saveImage throws on unmounted storage or an I/O failure,
 * and onCreate turns any exception into the error toast.
 */
package ibox.forest.photo.frame.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import ibox.forest.photo.frame.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the framed result that the edit screen captured and saves it into the folder that the
 * saved-photos viewer lists.
 */
public class FinalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        Bitmap result = SharedBitmapHolder.finalBitmap;
        ((ImageView) findViewById(R.id.img_final)).setImageBitmap(result);
        // A recreated activity, as after rotation, has saved state and skips this, so one capture
        // gives one file.
        if (savedInstanceState == null) {
            try {
                File file = saveImage(result);
                // Tell the media store of the new photo, as the viewer deletes through it.
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
                ToastUtil.show(getApplicationContext(), R.string.photo_saved);
            } catch (Exception e) {
                ToastUtil.show(getApplicationContext(), R.string.error_went_wrong);
            }
        }
    }

    private File saveImage(Bitmap bitmap) throws IOException {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            throw new IOException("External storage is not mounted");
        }
        File folder = new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER_NAME);
        folder.mkdirs();
        // Named by the current time in milliseconds, so saves at least a millisecond apart get
        // different names.
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality argument is ignored and the file decodes to the same
            // pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
