package ibox.forest.photo.frame.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView whose picture the user moves with one finger and zooms with two. The picture is
 * placed through the image matrix, starting at its own size in the top left corner.
 */
public class NewTouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private float lastX, lastY, lastDistance;

    public NewTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without the MATRIX scale type, the image matrix set below would be ignored.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // A finger lifted off a pinch: carry on dragging from the finger that stays.
                int stays = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                        && event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Base distance for the next zoom step.
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves add up: a drag from (10, 10) to (30, 25) translates by (20, 15).
                if (event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                } else if (lastDistance > 0) {
                    float distance = distance(event);
                    // Fingers going from 10 to 20 pixels apart give scale 2, about their midpoint.
                    float scale = distance / lastDistance;
                    matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
                            (event.getY(0) + event.getY(1)) / 2);
                    lastDistance = distance;
                }
                setImageMatrix(matrix);
                break;
            default:
                break;
        }
        // Claiming every event, ACTION_DOWN included, keeps the following moves coming to this
        // view.
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
