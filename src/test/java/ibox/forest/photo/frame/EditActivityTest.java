/*
 * Checks the edit screens of the forest and flower variants with a 40×30 picked PNG that reads RED
 * at x 10 and BLUE at x 30. The tests cover masking under the default frame and a chosen frame,
 * switching between the effect and frame panels, effects that replace each other, and one-finger
 * drag and pinch zoom. They also cover confirm-to-save through FinalActivity, missing or non-image
 * Uris, and an app with no frames. Native graphics mode makes pixel reads real.
 */
package ibox.forest.photo.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import ibox.forest.photo.frame.activity.EditActivity;
import ibox.forest.photo.frame.activity.FrameBitmapLoader;
import ibox.forest.photo.frame.activity.FinalActivity;
import ibox.forest.photo.frame.activity.SharedBitmapHolder;
import ibox.forest.photo.frame.utils.NewTouchImageView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {
    /**
     * Components kept away from 0 and 255 leave effects visible: Negative turns (200, 30, 30) into
     * (55, 225, 225).
     */
    private static final int RED = Color.rgb(200, 30, 30);
    private static final int BLUE = Color.rgb(30, 30, 200);

    private File folder;
    private Uri photo;
    private ArrayList<Bitmap> frames;

    @Before
    public void setUp() throws Exception {
        folder = TestPhotos.mountStorage();
        // The photo goes to the cache dir, outside the saved-photos folder, so after a save that
        // folder holds exactly one file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        photo = Uri.fromFile(TestPhotos.save(file, 40, 30, RED, BLUE));
        // Loaded the same way the screen loads them, so sameAs can compare them with the shown
        // frame.
        frames = FrameBitmapLoader.loadBitmaps(RuntimeEnvironment.getApplication());
    }

    private static <T extends Activity> T open(Class<T> screen, String finalUri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Passing null leaves the extra out, so the screen can be opened without a Uri.
        if (finalUri != null) {
            intent.putExtra("FINAL_URI", finalUri);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Bitmap shown(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private static View effectItem(Activity activity, int position) {
        // The effect items are the children of the first child of the view with this id.
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.effect_recycleview)).getChildAt(0);
        return row.getChildAt(position);
    }

    private static void pickFrame(Activity activity, int position) {
        Gallery gallery = activity.findViewById(R.id.galleryFrame);
        // Uses a fresh item view, with the position as both position and id, matching the
        // adapter's ids.
        gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, position);
    }

    @Test
    public void photoIsMaskedAtItsOwnSizeUnderTheChosenFrame() {
        EditActivity activity = open(EditActivity.class, photo.toString());
        Bitmap main = shown(activity, R.id.img_main);
        assertEquals(40, main.getWidth());
        assertEquals(30, main.getHeight());
        // A fully transparent corner shows the photo is masked, and the photo keeps its own 40×30
        // size.
        assertEquals(0, Color.alpha(main.getPixel(0, 0)));
        assertEquals(RED, main.getPixel(10, 15));
        assertEquals(BLUE, main.getPixel(30, 15));
        // Frame 0 is shown before any pick.
        assertTrue(shown(activity, R.id.img_bg).sameAs(frames.get(0)));

        View gallery = activity.findViewById(R.id.galleryFrame);
        activity.findViewById(R.id.btnFrame).performClick();
        assertEquals(View.VISIBLE, gallery.getVisibility());
        pickFrame(activity, 2);
        assertTrue(shown(activity, R.id.img_bg).sameAs(frames.get(2)));
        // A second click on the same button hides the gallery again.
        activity.findViewById(R.id.btnFrame).performClick();
        assertEquals(View.GONE, gallery.getVisibility());
    }

    @Test
    public void effectsReplaceEachOtherAndTheLastItemShowsThePhotoUnfiltered() {
        EditActivity activity = open(EditActivity.class, photo.toString());
        View effects = activity.findViewById(R.id.effect_recycleview);
        View gallery = activity.findViewById(R.id.galleryFrame);
        activity.findViewById(R.id.btnFrame).performClick();
        activity.findViewById(R.id.btnEffect).performClick();
        assertEquals(View.VISIBLE, effects.getVisibility());
        // Opening the effects hides the frame gallery, so only one panel shows at a time.
        assertEquals(View.GONE, gallery.getVisibility());
        // There are 34 effects plus the closing "None" item.
        assertEquals(35, ((ViewGroup) ((ViewGroup) effects).getChildAt(0)).getChildCount());

        effectItem(activity, 0).performClick();
        int grey = shown(activity, R.id.img_main).getPixel(10, 15);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
        // The tapped item is marked with the selected background colour.
        assertEquals(activity.getResources().getColor(R.color.lib_footer_second_bg),
                ((ColorDrawable) effectItem(activity, 0).getBackground()).getColor());

        effectItem(activity, 2).performClick();
        // This is the Negative of the original red, not of the grey result: 255 − 200 = 55 and 255
        // − 30 = 225. So each effect starts from the unfiltered photo.
        assertEquals(Color.rgb(55, 225, 225), shown(activity, R.id.img_main).getPixel(10, 15));
        assertEquals(0, Color.alpha(shown(activity, R.id.img_main).getPixel(0, 0)));

        // Item 34, the last, restores the original pixels.
        effectItem(activity, 34).performClick();
        assertEquals(RED, shown(activity, R.id.img_main).getPixel(10, 15));
        activity.findViewById(R.id.btnEffect).performClick();
        assertEquals(View.GONE, effects.getVisibility());
    }

    @Test
    public void oneFingerMovesThePictureAndTwoZoomIt() {
        EditActivity activity = open(EditActivity.class, photo.toString());
        NewTouchImageView main = activity.findViewById(R.id.img_main);
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        // A drag from (10, 10) to (30, 25) translates the matrix by (20, 15).
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 25));
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 25));
        float[] values = new float[9];
        main.getImageMatrix().getValues(values);
        assertEquals(20f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(15f, values[Matrix.MTRANS_Y], 0.01f);

        main.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        // The second pointer goes down at index 1, with fingers at (0, 0) and (10, 0), 10 px
        // apart.
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 10, 0));
        // Spreading the fingers to 20 px apart gives a scale of 20 / 10 = 2 about the midpoint
        // (10, 0).
        main.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 20, 0));
        main.getImageMatrix().getValues(values);
        assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);
        assertEquals(2f, values[Matrix.MSCALE_Y], 0.01f);
    }

    private static MotionEvent touch(int action, float... xy) {
        // Arguments are x, y pairs, one pair per pointer, with pointer ids 0, 1 and so on.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void confirmSavesTheFramedPicture() {
        confirmAndSave(open(EditActivity.class, photo.toString()));
    }

    /** Yes in the confirm dialog opens FinalActivity with a capture of rel_img, which it saves. */
    private void confirmAndSave(Activity activity) {
        View container = activity.findViewById(R.id.rel_img);
        activity.findViewById(R.id.btn_confirmedit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work that captures rel_img and starts FinalActivity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        Bitmap capture = SharedBitmapHolder.finalBitmap;
        // The capture has the container's size, not the photo's 40×30.
        assertEquals(container.getWidth(), capture.getWidth());
        assertEquals(container.getHeight(), capture.getHeight());

        // Creating FinalActivity with the same intent performs the save.
        Robolectric.buildActivity(FinalActivity.class, next).setup();
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
        // A PNG round trip is lossless, so the saved file decodes to the capture itself.
        assertTrue(BitmapFactory.decodeFile(saved[0].getPath()).sameAs(capture));
    }

    @Test
    public void screenOpensWithoutAPhotoAndToastsForAUriWithNoImage() throws Exception {
        EditActivity withoutUri = open(EditActivity.class, null);
        assertFalse(withoutUri.isFinishing());
        // Without a Uri the screen stays open, with no photo and no toast.
        assertNull(((ImageView) withoutUri.findViewById(R.id.img_main)).getDrawable());
        assertNull(ShadowToast.getLatestToast());

        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("no image here");
        }
        // A file that decodes to no image gives the not-found toast, yet the screen stays open.
        EditActivity withoutImage = open(EditActivity.class, Uri.fromFile(text).toString());
        assertFalse(withoutImage.isFinishing());
        assertEquals(withoutImage.getString(R.string.error_img_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flowerEditScreenFramesAppliesAnEffectAndSaves() {
        Activity activity = open(ibox.flower.photo.frame.activity.EditActivity.class, photo.toString());
        assertEquals(RED, shown(activity, R.id.img_main).getPixel(10, 15));
        // Picks frame 1 and then Negative on the flower screen, before the same save path as the
        // forest screen.
        pickFrame(activity, 1);
        assertTrue(shown(activity, R.id.img_bg).sameAs(frames.get(1)));
        effectItem(activity, 2).performClick();
        assertEquals(Color.rgb(55, 225, 225), shown(activity, R.id.img_main).getPixel(10, 15));
        confirmAndSave(activity);
    }

    /** An app whose assets hold no frames folder, as when its frames fail to load. */
    public static class NoFramesApp extends Application {
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    @Config(application = NoFramesApp.class)
    public void withNoFramesBothEditScreensShowThePhotoAndSaySomethingWentWrong() {
        // Both variants must handle the failed frame load the same way.
        for (Class<? extends Activity> screen : Arrays.asList(EditActivity.class,
                ibox.flower.photo.frame.activity.EditActivity.class)) {
            Activity activity = open(screen, photo.toString());
            assertEquals(RED, shown(activity, R.id.img_main).getPixel(10, 15));
            // The photo still shows, while the frame view stays empty and the error toast appears.
            assertNull(((ImageView) activity.findViewById(R.id.img_bg)).getDrawable());
            assertEquals(activity.getString(R.string.error_went_wrong), ShadowToast.getTextOfLatestToast());
        }
    }
}
