package ibox.forest.photo.frame.activity;

import android.content.Context;

/**
 * Helper that the edit screen creates with its context.
 */
public class FrameHelper {
    /**
     * The context given at creation; the class keeps no other state.
     */
    Context context;

    public FrameHelper(Context context) {
        this.context = context;
    }
}
