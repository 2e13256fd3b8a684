/*
 * Shows a string resource as a short toast from any context.
 */
package ibox.forest.photo.frame.activity;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    public static void show(Context context, int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }
}
