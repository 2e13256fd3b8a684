/*
 * Small replacement for recyclerview-v7's LinearLayoutManager (not served here): it only tells
 * the RecyclerView stand-in in which direction to line up its items.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    /**
     * Stores any value; the library throws on others.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
