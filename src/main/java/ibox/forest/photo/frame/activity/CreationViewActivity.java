/*
 * Shows the app's saved photos full screen in a swipeable pager, with a page counter, share and
 * delete buttons. onCreate reads the start position and a path list from the launching intent,
 * then lists the app folder on external storage to size the pager. The static files and filePaths
 * arrays are the shared state: the adapter's count comes from files, while each page's image,
 * share and delete use filePaths, and removeItem shrinks both in step. Back and the back button
 * show an interstitial ad when one is loaded, and closing that ad finishes the activity.
 */
package ibox.forest.photo.frame.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import ibox.forest.photo.frame.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CreationViewActivity extends AppCompatActivity implements
        View.OnClickListener {

    /**
     * filePaths and files are static, so they outlive the activity and are shared with the pager
     * adapter. Each new onCreate overwrites them.
     */
    ViewPager pager;
    static String[] filePaths;
    static File[] files;
    TextView countLabel;
    PhotoPagerAdapter pagerAdapter;
    LinearLayout backButton, shareButton, deleteButton;
    File photoDir;
    /**
     * Static and taken from the intent's "position" extra; it picks both the first page shown and
     * the entry of files read in onCreate.
     */
    private static int position;
    String[] fileNames;
    String[] labels;
    int size, savedPage;
    /**
     * Bundle key under which onSaveInstanceState stores the current pager index.
     */
    String pageNoKey = "pageno";
    AdView adBanner;
    private Toast toast;
    private InterstitialAd interstitialAd;

    /**
     * Each request fetches a fresh interstitial; it runs once at setup and again after every
     * close, since a shown ad can't be shown twice.
     */
    private void loadInterstitialAd(){
        interstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build());

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creationview);
        bindViews();
        // The banner is only requested when a network is connected or connecting; the listener set
        // below just logs load results.
        if(isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adBanner.loadAd(adRequest);
        }
        adBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("TAG", "onAdLoaded: loaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("TAG", "onAdFailedToLoad: fail");
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            // getInt gives 0 when the "position" extra is absent, so the viewer then opens on the
            // first page.
            position = extras.getInt("position");
            filePaths = intent.getStringArrayExtra("filepath");
            size = intent.getIntExtra("size",0);

        }
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // The folder is AppConstants.FOLDER_NAME directly under the external storage root.
                photoDir = new File(Environment.getExternalStorageDirectory()
                        + File.separator + AppConstants.FOLDER_NAME);

            } else {
                // photoDir stays null on this path, so the exists call below throws and the catch
                // skips the listing.
                Toast.makeText(this, "No SDCARD Found!", Toast.LENGTH_LONG)
                        .show();
            }
            if (!photoDir.exists()) {
                // mkdirs also creates missing parent folders, so the isDirectory check and listing
                // below can see the folder on first use.
                photoDir.mkdirs();
            }
            if (photoDir.isDirectory()) {
                // listFiles gives no particular order, so files gives only the page count; the
                // pages, share and delete follow the order of filePaths.
                files = photoDir.listFiles();
                fileNames = new String[files.length];
                labels = new String[files.length];
                // With an empty folder files[0] throws here and is only logged; the pager below is
                // still built, with a count of 0.
                photoDir = files[position].getAbsoluteFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The adapter reads the static arrays on demand, so it has to be attached after they
            // were filled above.
            pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(pagerAdapter);
            // Moving to the page before updateCounter makes the counter match it: position 2 with
            // 5 files shows "3/5".
            pager.setCurrentItem(position);
            updateCounter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is a page change listener. Only the page-selected callback onPageSelected refreshes the counter.
        // It is skipped when the list is empty, since the counter would read 1/0.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position,
                                                   float positionOffset,
                                                   int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    if (files.length > 0) {
                        updateCounter();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The object is always created so isLoaded can be asked later; without isAdVisible it
        // never loads, and back then finishes directly.
        interstitialAd = new InterstitialAd(this);
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            interstitialAd.setAdUnitId(getString(R.string.INTRESTITIAL_AD_PUB_ID));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // On close the viewer ends, which completes the back action that showed the
                    // ad.
                    finish();
                    loadInterstitialAd();
                }

                @Override
                public void onAdLoaded() {

                }
            });
            loadInterstitialAd();

        }

    }

    /**
     * Returns false when there is no active network, since getActiveNetworkInfo then gives null.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void bindViews() {
        adBanner = findViewById(R.id.adView);
        pager = findViewById(R.id.viewpager);
        countLabel = findViewById(R.id.lbl_count);
        backButton = findViewById(R.id.img_backfullgallery);
        shareButton = findViewById(R.id.btn_sharefullgallery);
        deleteButton = findViewById(R.id.btn_deletefullgallery);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (pager != null) {
            // The null check covers a save before bindViews has found the pager.
            outState.putInt(pageNoKey, pager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Falls back to page 0 when the key was never saved.
            savedPage = savedInstanceState.getInt(pageNoKey, 0);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View aView) {
        switch (aView.getId()) {
            case R.id.img_backfullgallery:
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                else {
                    finish();
                }
                break;
            case R.id.btn_sharefullgallery:

                shareImage();
                break;
            case R.id.btn_deletefullgallery:
                // The preference becomes true once the user ticks the checkbox in the confirm
                // dialog; from then on deletes skip the dialog.
                boolean deleteImageAlert = CreationActivity.getBooleanPreference(getApplicationContext(), "delete_image_alert",false);
                if (deleteImageAlert) {
                    deleteCurrentImage();
                } else {
                    showDeleteConfirmDialog();
                }
                break;

		}

    }

    /**
     * Shares the photo of the current page; when its file is gone it shows an error toast and
     * closes the viewer.
     */
    private void shareImage() {
        try {

            // The current pager index picks the path that its page shows.
            File mImageFile = new File(filePaths[pager.getCurrentItem()]).getAbsoluteFile();
            if (mImageFile.exists()) {
                // The authority string must match the FileProvider declared for the app; a file
                // outside that provider's paths makes getUriForFile throw, which the outer catch
                // logs.
                Uri mUri = FileProvider.getUriForFile(this, "ibox.forest.photo.frame.provider", mImageFile);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TEXT, AppConstants.SHARE_TEXT);
                share.putExtra(Intent.EXTRA_STREAM, mUri);
                try {

                    // A chooser is shown every time, and a failure to start it is only logged.
                    startActivity(Intent.createChooser(share, "Share photo"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.error_img_not_found),
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the media index row whose DATA column equals the file's path, so galleries stop
     * listing the photo. The canonical path is tried first; only if no row matched and the
     * absolute path differs, for instance through a symbolic link, is a second delete tried with
     * it.
     */
    public void deleteFromMediaStore(ContentResolver resolver, File file) {
        try {
            String canonicalPath = file.getCanonicalPath();
            Uri baseUri = MediaStore.Files.getContentUri("external");
            if (resolver.delete(baseUri, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{canonicalPath}) == 0) {
                // Nothing matched the canonical path, so try the absolute path
                String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    resolver.delete(baseUri, MediaStore.MediaColumns.DATA + "=?",
                            new String[]{absolutePath});
                }
            }
        } catch (IOException e) {
            // If the canonical path can't be resolved nothing is deleted from the index.
            e.printStackTrace();
        }

    }


    /**
     * Order matters: the index row is removed while the path still resolves, then the file, then
     * the adapter entry. Deleting page 2 of 3 leaves 2 pages and a counter of "n/2"; deleting the
     * last page closes the viewer.
     */
    private void deleteCurrentImage() {
        try {
            File mImageFile = new File(filePaths[pager.getCurrentItem()]).getAbsoluteFile();
            if (mImageFile.exists()) {
                deleteFromMediaStore(this.getContentResolver(), mImageFile);
                mImageFile.delete();
                int position = pager.getCurrentItem();
                pagerAdapter.removeItem(position);
                // Cancelling the previous toast keeps rapid deletes from queueing a toast each.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(getApplicationContext(),
                        "Delete photo successfully",
                        Toast.LENGTH_SHORT);
                toast.show();
                if (pagerAdapter.getCount() != 0) {
                    updateCounter();
                } else {
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.error_img_not_found),
                        Toast.LENGTH_SHORT).show();


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pager adapter over the static arrays; its pages are fragments that state can be saved for
     * and rebuilt.
     */
    public class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The count follows files, so filePaths must hold at least this many entries for every
            // page to find its path.
            return files.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the whole path array plus its own index and picks its entry itself.
            return Fragment_comman.newInstance(position, filePaths);
        }

        /**
         * Copies every entry except the one at position, keeping order: removing index 1 from [a,
         * b, c] leaves [a, c] in both arrays. An index past the end removes nothing.
         */
        public void removeItem(int position) {
            try {
                List<File> mFiles = new ArrayList<File>();
                List<String> mImageFiles = new ArrayList<String>();
                for (int i = 0; i < files.length; i++) {
                    if (position != i) {
                        mFiles.add(files[i]);
                        mImageFiles.add(filePaths[i]);
                    }
                }
                files = mFiles.toArray(new File[mFiles.size()]);
                filePaths = mImageFiles.toArray(new String[mImageFiles.size()]);
                notifyDataSetChanged();
            } catch (Exception e) {

                e.printStackTrace();
            }

        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged rebuild every page, so pages
            // after a deleted one get new indexes into the shortened array instead of keeping
            // stale ones.
            return POSITION_NONE;
        }
    }

    public static class Fragment_comman extends Fragment {

        public static final String ARG_PAGE_KEY = "ARG_PAGE";
        public static final String FILE_PATH_KEY = "FILE_PATH";

        private int page;
        String[] filePaths;
        ImageView preview;

        /**
         * Page and paths travel in the arguments bundle so a fragment rebuilt from saved state
         * still knows what to show.
         */
        public static Fragment_comman newInstance(int page, String[] filePaths) {
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE_KEY, page);
            args.putStringArray(FILE_PATH_KEY, filePaths);

            Fragment_comman fragment = new Fragment_comman();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            page = getArguments().getInt(ARG_PAGE_KEY);
            filePaths = getArguments().getStringArray(FILE_PATH_KEY);
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.creationview_fragment, container,
                    false);

            ImageView img = view.findViewById(R.id.imgRow);
            preview = view.findViewById(R.id.imgPreview);
            try {
                // Without paths the page stays blank; a page index past the array end throws and
                // is only logged.
                if (filePaths != null) {
                    // The image is scaled to fit inside the view while keeping its aspect ratio.
                    Glide.with(getActivity()).load(filePaths[page]).fitCenter()
                            .listener(new RequestListener<String, GlideDrawable>(){

                                @Override
                                public boolean onResourceReady(GlideDrawable drawable,
                                                                         String path,
                                                                         Target<GlideDrawable> target,
                                                                         boolean fromCache, boolean firstResource) {
                                    // Clears the preview image once the photo is ready; returning
                                    // false lets Glide still place the drawable into img itself.
                                    preview.setImageBitmap(null);
                                    return false;
                                }

                                @Override
                                public boolean onException(Exception e, String path,
                                                                         Target<GlideDrawable> target, boolean firstResource) {
                                    // Returning false leaves the failure to Glide's normal
                                    // handling.
                                    return false;
                                }
                            }).into(img);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }
    }

    private void updateCounter() {
        // Shows a one-based page over the total: index 0 of 4 files reads "1/4".
        String count = (pager.getCurrentItem() + 1) + "/" + files.length;
        countLabel.setText(count);
    }

    /**
     * Asks before deleting; the dialog can't be cancelled by back or an outside tap, so only its
     * buttons close it.
     */
    private void showDeleteConfirmDialog() {
        final AlertDialog.Builder adb = new AlertDialog.Builder(
                CreationViewActivity.this, R.style.AlertSelectStyle);
        adb.setTitle("Delete this photo?");
        adb.setCancelable(false);
        LinearLayout lnrLayoutCheckBox = new LinearLayout(this);
        lnrLayoutCheckBox.setOrientation(LinearLayout.VERTICAL);

        final CheckBox checkBox = (CheckBox) this.getLayoutInflater().inflate(R.layout.checkbox_delete, null);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The margins are in pixels, not scaled for screen density.
        layoutParams.leftMargin = 35;
        layoutParams.topMargin = 10;
        lnrLayoutCheckBox.addView(checkBox, layoutParams);
        adb.setView(lnrLayoutCheckBox);
        adb.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    // Ticking the box turns off the confirmation for all later deletes.
                    CreationActivity.putBooleanPreference(getApplicationContext(),
                            "delete_image_alert", true);

                }
                deleteCurrentImage();

                dialog.dismiss();
            }
        });
        adb.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.create().show();
    }

    @Override
    public void onBackPressed() {
        // Same path as the back button: the ad's close listener does the finish when an ad is
        // shown.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        else {
            finish();
        }
    }

}
