/*
 * Drives MainActivity under Robolectric by clicking its buttons and reading the intents it starts
 * from its shadow. One test follows a photo pick: the click must start a GET_CONTENT request for
 * images, a cancelled result must start nothing, and an OK result carrying a content Uri must
 * start EditActivity with that Uri as a string extra.
 */
package ibox.forest.photo.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import ibox.forest.photo.frame.activity.CreationActivity;
import ibox.forest.photo.frame.activity.EditActivity;
import ibox.forest.photo.frame.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pickedPhotoReachesEditActivityAsFinalUri() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // Passing the started pick intent back lets the shadow match the result to the request it
        // was started with.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        // The pick was already taken off the queue above, so null shows the cancel started nothing
        // new.
        assertNull(shadow.getNextStartedActivity());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo.toString(), edit.getStringExtra("FINAL_URI"));
    }

    @Test
    public void myCreationsOpensCreationActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_my_creations).performClick();
        assertEquals(CreationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
