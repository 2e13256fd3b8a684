/*
 * Feeds a Gallery with the frame bitmaps: one square image view per frame, at the list's position,
 * and the item id is the position itself.
 */
package ibox.forest.photo.frame.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Gallery adapter with one image view per frame.
 */
@SuppressWarnings("deprecation")
public class FrameGalleryAdapter extends BaseAdapter {
    private static final int ITEM_SIZE_DP = 72;
    private final Context context;
    private final ArrayList<Bitmap> frames;

    public FrameGalleryAdapter(Context context, ArrayList<Bitmap> frames) {
        this.context = context;
        this.frames = frames;
    }

    @Override
    public int getCount() {
        return frames.size();
    }

    @Override
    public Object getItem(int position) {
        return frames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when it is an image view, so scrolling does not build a new
        // view per frame.
        ImageView imageView = convertView instanceof ImageView
                ? (ImageView) convertView : new ImageView(context);
        // Converts 72 dp to pixels: density 2.0 gives 144 px, and density 1.5 gives 108; the cast
        // truncates any fraction.
        int size = (int) (ITEM_SIZE_DP * context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
        // FIT_CENTER keeps each frame's aspect ratio inside the square.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(frames.get(position));
        return imageView;
    }
}
