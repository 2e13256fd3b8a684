/*
 * Drives the saved-photo viewer of both variants, ibox.forest and ibox.flower, against three 8×8
 * single-colour PNGs in the saved-photos folder. Each test opens a viewer with the extras
 * CreationActivity sends. It then checks the "n/m" counter, sharing through a content Uri whose
 * bytes match the shown file, deleting with and without the confirm dialog, and closing. setUp
 * fixes files and paths in the folder's listing order, and openViewer reads the paths field, so a
 * test may replace paths before opening a viewer.
 */
package ibox.forest.photo.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import ibox.forest.photo.frame.activity.AppConstants;
import ibox.forest.photo.frame.activity.CreationActivity;
import ibox.forest.photo.frame.activity.CreationViewActivity;

@RunWith(RobolectricTestRunner.class)
public class CreationViewActivityTest {
    private File[] files;
    private String[] paths;

    @Before
    public void setUp() throws Exception {
        File folder = TestPhotos.mountStorage();
        TestPhotos.save(new File(folder, "a.png"), 8, 8, Color.RED, Color.RED);
        TestPhotos.save(new File(folder, "b.png"), 8, 8, Color.GREEN, Color.GREEN);
        TestPhotos.save(new File(folder, "c.png"), 8, 8, Color.BLUE, Color.BLUE);
        // listFiles order need not be alphabetical, so the tests index files rather than relying
        // on the names a, b and c.
        files = folder.listFiles();
        paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
    }

    /** The viewer as CreationActivity starts it. */
    private <T extends Activity> T openViewer(Class<T> viewer, int position) {
        // These are the same three extras that CreationActivity puts in its intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewer)
                .putExtra("position", position).putExtra("filepath", paths).putExtra("size", paths.length);
        return Robolectric.buildActivity(viewer, intent).setup().get();
    }

    private static String count(Activity viewer) {
        return ((TextView) viewer.findViewById(R.id.lbl_count)).getText().toString();
    }

    /**
     * Runs the tasks posted to the main looper, such as work queued by a dialog click.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedCreationOpensTheViewerWhichCountsAsItPages() throws Exception {
        CreationActivity list = Robolectric.buildActivity(CreationActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.list_creations);
        assertEquals(3, listView.getAdapter().getCount());
        // Clicks row 1 with a null view; the listener reads only the position.
        listView.performItemClick(null, 1, 1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(CreationViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("position", -1));
        assertArrayEquals(paths, intent.getStringArrayExtra("filepath"));
        assertEquals(3, intent.getIntExtra("size", 0));

        CreationViewActivity viewer = Robolectric.buildActivity(CreationViewActivity.class, intent).setup().get();
        // Position 1 of 3 shows as 2/3, since the counter is one-based.
        assertEquals("2/3", count(viewer));
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        assertTrue(pager.getChildCount() > 0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            awaitPhoto(pager.getChildAt(i));
        }
        // Paging to index 2 updates the counter to 3/3.
        pager.setCurrentItem(2);
        assertEquals("3/3", count(viewer));
    }

    /** The page's photo replaces its placeholder once the image loader delivers it. */
    private static void awaitPhoto(View page) throws InterruptedException {
        ImageView photo = page.findViewById(R.id.imgRow);
        ImageView placeholder = page.findViewById(R.id.imgPreview);
        // Polls for at most 10 seconds. Each round runs the main looper and sleeps 5 ms, so a
        // photo the loader delivers later is still seen; the assert below fails if none arrived.
        for (long end = System.currentTimeMillis() + 10000; photo.getDrawable() == null
                && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(5);
        }
        assertNotNull(photo.getDrawable());
        // The placeholder keeps a drawable, but its bitmap is gone once the photo shows.
        assertNull(((BitmapDrawable) placeholder.getDrawable()).getBitmap());
    }

    @Test
    public void shareSendsTheShownPhotoAsAContentUri() throws Exception {
        // Opened at position 1, the shared stream must be files[1] under the forest provider's
        // authority.
        shareShownPhoto(openViewer(CreationViewActivity.class, 1), "ibox.forest.photo.frame.provider", files[1]);
    }

    private static void shareShownPhoto(Activity viewer, String authority, File shown) throws Exception {
        viewer.findViewById(R.id.btn_sharefullgallery).performClick();
        // Sharing goes through a chooser, which carries the send intent as EXTRA_INTENT.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(AppConstants.SHARE_TEXT, share.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(authority, stream.getAuthority());
        // Reading the Uri through the content resolver and comparing with the file's bytes proves
        // that the Uri names the shown photo.
        try (InputStream in = viewer.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(shown.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void deleteAsksUnlessToldNotToAndTheLastDeleteClosesTheViewer() {
        CreationViewActivity viewer = openViewer(CreationViewActivity.class, 1);
        // Deleting the middle of three photos leaves two. The former third photo moves to index 1,
        // so the counter shows 2/2.
        deleteShownPhoto(viewer, false);
        assertFalse(files[1].exists());
        assertEquals("2/2", count(viewer));
        assertEquals("Delete photo successfully", ShadowToast.getTextOfLatestToast());

        // With "don't show again" ticked, deleting files[2] leaves only files[0], so the counter
        // shows 1/1.
        deleteShownPhoto(viewer, true);
        assertFalse(files[2].exists());
        assertEquals("1/1", count(viewer));

        // The ticked box lets the next delete go ahead without a dialog, so the number of shown
        // dialogs stays the same.
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        viewer.findViewById(R.id.btn_deletefullgallery).performClick();
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
        assertFalse(files[0].exists());
        // Deleting the last photo finishes the viewer.
        assertTrue(viewer.isFinishing());
    }

    /** Delete, then DELETE in the dialog, with its "don't show again" box ticked or not. */
    private static void deleteShownPhoto(Activity viewer, boolean dontAskAgain) {
        viewer.findViewById(R.id.btn_deletefullgallery).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.chk_dont_show)).setChecked(dontAskAgain);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the deletion's posted work run before the caller checks the files and the counter.
        idle();
    }

    @Test
    public void backClosesTheViewerAndSoDoesSharingAPhotoGoneFromDisk() {
        CreationViewActivity viewer = openViewer(CreationViewActivity.class, 0);
        viewer.findViewById(R.id.img_backfullgallery).performClick();
        assertTrue(viewer.isFinishing());

        CreationViewActivity other = openViewer(CreationViewActivity.class, 0);
        // The file vanishes behind an open viewer; sharing it then toasts not-found and closes the
        // viewer.
        assertTrue(files[0].delete());
        other.findViewById(R.id.btn_sharefullgallery).performClick();
        assertEquals(other.getString(R.string.error_img_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(other.isFinishing());
    }

    @Test
    public void flowerViewerCountsSharesAndDeletes() throws Exception {
        // The flower viewer takes the same extras and layout ids. Opened at the last of three
        // photos, it shows 3/3.
        Activity viewer = openViewer(ibox.flower.photo.frame.activity.CreationViewActivity.class, 2);
        assertEquals("3/3", count(viewer));
        shareShownPhoto(viewer, "ibox.flower.photo.frame.provider", files[2]);
        deleteShownPhoto(viewer, false);
        assertFalse(files[2].exists());
        assertEquals("2/2", count(viewer));
    }

    @Test
    public void shareAndDeleteTakeTheShownPhotoThoughTheFolderListsThemInAnotherOrder() throws Exception {
        shareAndDeleteFirstOfReversedList(CreationViewActivity.class, "ibox.forest.photo.frame.provider");
        // This second run sees the folder as the first run left it, one photo fewer, so it works
        // on two files.
        shareAndDeleteFirstOfReversedList(ibox.flower.photo.frame.activity.CreationViewActivity.class,
                "ibox.flower.photo.frame.provider");
    }

    /** Opens the viewer on paths in the reverse of the folder's listing, at the first page. */
    private void shareAndDeleteFirstOfReversedList(Class<? extends Activity> viewer, String authority)
            throws Exception {
        File[] listed = files[0].getParentFile().listFiles();
        paths = new String[listed.length];
        for (int i = 0; i < listed.length; i++) {
            // Reversed: a listing [x, y, z] becomes paths [z, y, x], so page 0 is the last listed
            // file.
            paths[i] = listed[listed.length - 1 - i].getAbsolutePath();
        }
        File shown = listed[listed.length - 1];
        Activity activity = openViewer(viewer, 0);
        shareShownPhoto(activity, authority, shown);
        deleteShownPhoto(activity, false);
        assertFalse(shown.exists());
        // Exactly one file has gone, and it is the shown one rather than listed[0].
        assertEquals(listed.length - 1, shown.getParentFile().listFiles().length);
    }
}
