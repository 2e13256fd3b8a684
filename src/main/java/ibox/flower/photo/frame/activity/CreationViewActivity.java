/*
 * Shows saved snapshot images in a swipeable pager with a "current/total" counter, lets the user
 * share or delete the image on screen, and shows banner and interstitial ads. onCreate reads the
 * start position and the path list from the intent, lists the snapshot folder into the static
 * files array, then builds a FilePagerAdapter whose page count comes from files while each page
 * fragment loads its image from filePaths. The two static arrays must stay index-aligned:
 * removePage drops the same index from both, and share and delete read filePaths at the pager's
 * current item. Back, and the back button, show a loaded interstitial whose close listener
 * finishes the activity, or else finish at once.
 */
package ibox.flower.photo.frame.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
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
import ibox.forest.photo.frame.activity.AppConstants;
import ibox.forest.photo.frame.activity.CreationActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CreationViewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static listing of the snapshot folder; its length is both the adapter's page count and the
     * counter's total, so it must shrink in step with filePaths whenever a page is deleted.
     */
    static File[] files;
    ViewPager viewPager;
    int pageNo;
    TextView countLabel;
    LinearLayout backButton, shareButton, deleteButton;
    File folder;
    int size;
    FilePagerAdapter pagerAdapter;
    /**
     * Bundle key under which the current pager index is saved and restored.
     */
    String pageKey = "pageno";
    AdView adView; // Ads Views.
    String[] fileNames,thumbnailNames; // Names of snapshots (only for this class).
    /**
     * Read from the intent's "position" extra; it indexes files in onCreate and sets the pager's
     * first page.
     */
    private static int position; // Position of snapshot in complete list of snapshots taken.
    /**
     * Replaced as a whole by removePage; share and delete index it by the pager's current item, so
     * its order must match the pages.
     */
    static String[] filePaths; // Paths of all snapshot taken.
    private Toast toast; // Toast
    //ads
    private InterstitialAd interstitialAd;
    /**
     * Requests a fresh interstitial; it is called once at setup and again after each close, so
     * that a later back press may find another ad ready.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build());
    }
    // Independent fragment class.
    public static class Fragment_comman extends Fragment {
        public static final String ARG_PAGE_KEY = "ARG_PAGE";
        // Key to pass currently displayed image's path to new fragment.
        public static final String FILE_PATH_KEY = "FILE_PATH";
        private int pageIndex;
        String[] filePaths;
        ImageView previewImage;

        // Returning new fragment instance.
        public static Fragment_comman newInstance(int page, String[] filepaths) {
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE_KEY, page);
            args.putStringArray(FILE_PATH_KEY, filepaths);
            Fragment_comman fragment = new Fragment_comman();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments are read here, so instances must come from newInstance for the bundle to
            // be present.
            pageIndex = getArguments().getInt(ARG_PAGE_KEY);
            filePaths = getArguments().getStringArray(FILE_PATH_KEY);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.creationview_fragment, container, false);
            //main Image
            ImageView imgRow = rootView.findViewById(R.id.imgRow);
            previewImage = rootView.findViewById(R.id.imgPreview);

            try {
                if (filePaths != null) {
                    // fitCenter scales the image to fit inside imgRow; both listener callbacks
                    // return false, so Glide still does its own handling and sets the loaded
                    // drawable into imgRow.
                    Glide.with(getActivity()).load(filePaths[pageIndex]).fitCenter().listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Clears the preview view once the full image is ready.
                            previewImage.setImageBitmap(null);
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                    }).into(imgRow);
                }
            } catch (Exception e) {
                // A failed load is only printed; the inflated view is still returned, with no
                // image.
                e.printStackTrace();
            }

            return rootView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creationview);


        // Views must be bound first, because adView and viewPager are used just below.
        bindViews();
        // -------------------------------------------------------- Admob initialization ---------------------------------------------------------------------------------------------------
        if (isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("TAG", "onAdLoaded: loaded" );
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.e("TAG", "onAdFailedToLoad: fail" );
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
            } // onAdClosed()
        });
        // -------------------------------------------------------- init Admob end ---------------------------------------------------------------------------------------------------

        // Current snapshots index.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            position = bundle.getInt("position");
            filePaths = intent.getStringArrayExtra("filepath");
            size = intent.getIntExtra("size", 0);
        }
        try {
            // folder is set only when external storage is mounted; otherwise it stays null,
            // folder.exists() throws, and the catch skips the listing.
            boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (!isSDPresent) {
                Toast.makeText(this, "No SDCARD Found!", Toast.LENGTH_LONG).show();
            } else {
                folder = new File(Environment.getExternalStorageDirectory() + File.separator + AppConstants.FOLDER_NAME);
            }
            boolean success = true;
            // The folder is created when missing, and it is listed only when it then exists as a
            // directory.
            if (!folder.exists()) {
                success = folder.mkdirs();
            }
            if (success && folder.isDirectory()) {
                // Get all images path.
                files = folder.listFiles();
                thumbnailNames = new String[files.length];
                fileNames = new String[files.length];
                // folder is repointed to the entry at position; a position beyond the listing
                // throws and is caught by the surrounding catch.
                folder = files[position].getAbsoluteFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The adapter's count reads files, so the listing must already be done; with position
            // 2 and five files the counter then shows "3/5".
            pagerAdapter = new FilePagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // Set current absolute position at viewPager.
            viewPager.setCurrentItem(position);
            updateCounter();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // viewPager pageListener.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // This method will be invoked when a new page becomes selected.
            @Override
            public void onPageSelected(int position) {
                try {
                    if (files.length > 0) {
                        // The counter reads the pager's current item rather than the callback's
                        // position argument, and it runs only while files is non-empty.
                        updateCounter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This method will be invoked when the current page is scrolled.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Called when the scroll state changes.
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The interstitial object is always created, but the unit id, the listener and the loading
        // happen only when isAdVisible is true; otherwise no ad is ever loaded, isLoaded stays
        // false, and back simply finishes.
        interstitialAd = new InterstitialAd(this);
        if(getResources().getBoolean(R.bool.isAdVisible)){
            interstitialAd.setAdUnitId(getString(R.string.INTRESTITIAL_AD_PUB_ID));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {
                    // Closing the ad ends this screen, then starts loading the next ad.
                    finish();
                    loadInterstitialAd();
                }
            });
            loadInterstitialAd();
        }


    }

    public boolean isNetworkAvailable(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // False when there is no active network, true while it is connected or still connecting.
        return  activeNetworkInfo!= null && activeNetworkInfo.isConnectedOrConnecting();
    }

    // Bind Views.
    private void bindViews() {
        adView = findViewById(R.id.adView);
        viewPager = findViewById(R.id.viewpager);
        countLabel = findViewById(R.id.lbl_count);
        backButton = findViewById(R.id.img_backfullgallery);
        shareButton = findViewById(R.id.btn_sharefullgallery);
        deleteButton = findViewById(R.id.btn_deletefullgallery);
        // Button listeners.
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }


    // Optional method to be implemented--help activity to save activity status when system force stops.
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the page shown so that it can be read back under pageKey after the activity is
        // recreated.
        if (viewPager != null) {
            // Save the current item position in the viewPager.
            savedInstanceState.putInt(pageKey, viewPager.getCurrentItem());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    // Optional method to be implemented--help activity to restore activity status when system force stops.
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restore the current item position in viewPager.
            pageNo = savedInstanceState.getInt(pageKey, 0);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_deletefullgallery:
                // If "Do not show again" flag set then just delete currently display snapshot, else prompt confirmation.
                boolean deleteImageAlert = CreationActivity.getBooleanPreference(getApplicationContext(), "delete_image_alert", false);
                if (deleteImageAlert) {
                    deleteCurrentImage();
                } else {
                    showDeleteDialog();
                }
                break;
            case R.id.btn_sharefullgallery:
                // Call for sharing.
                shareImage();
                break;
            case R.id.img_backfullgallery:
                // Same handling as onBackPressed: the ad's close listener finishes the activity,
                // so finish is called directly only when no ad is loaded.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    finish();
                }
                break;
        }
    }

    // The method responsible for sharing.
    private void shareImage() {
        try {
            // Get current snapshot to be shared. (Not video).
            File file = new File(filePaths[viewPager.getCurrentItem()]).getAbsoluteFile();
            if (file.exists()) {
                // FileProvider builds a content URI under this authority, which must match a
                // provider declared in the manifest; an unconfigured path makes it throw into the
                // outer catch.
                Uri uri = FileProvider.getUriForFile(this, "ibox.flower.photo.frame.provider", file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Any image type is declared, with the share text and the stream URI as extras,
                // and a chooser lets the user pick the target app.
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_TEXT, AppConstants.SHARE_TEXT);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                try {
                    startActivity(Intent.createChooser(intent, "Share photo"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // When the file is gone, a toast is shown and the viewer closes.
                Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Delete this file from media store.
    public void deleteFromMediaStore(ContentResolver resolver, File file) {
        try {
            // Canonical is a globally unique path.
            String canonicalPath = file.getCanonicalPath();
            // The delete matches rows of the external files table whose DATA column equals the
            // given path.
            Uri uri = MediaStore.Files.getContentUri("external");
            int result = resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
            // If canonical path based deletion fails, try absolute path based deletion.
            if (result == 0) {
                String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    resolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
                }
            }
        } catch (IOException e) {
            // getCanonicalPath failing ends the method without removing anything.
            e.printStackTrace();
        }
    }

    // Method to delete currently displaying snapshot.
    private void deleteCurrentImage() {
        try {
            File file = new File(filePaths[viewPager.getCurrentItem()]).getAbsoluteFile();
            if (file.exists()) {
                // The media store entry and the file are removed here; the page is dropped from
                // the adapter just after.
                deleteFromMediaStore(getContentResolver(), file);
                file.delete();
                // After removePage shrinks both arrays and notifies the adapter, the pager stays
                // on the same index, which now holds the file that followed the deleted one.
                int currentPage = viewPager.getCurrentItem();
                pagerAdapter.removePage(currentPage); // Fragments are removed from viewpager using "removePage()" method.
                // Cancelling the previous toast keeps repeated deletes from queueing messages.
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(getApplicationContext(), "Delete photo successfully", Toast.LENGTH_SHORT);
                toast.show();
                // When the last page has been removed, the viewer closes instead of showing an
                // empty counter.
                if (pagerAdapter.getCount() != 0) {
                    updateCounter();
                } else {
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.error_img_not_found), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Update count label.
    private void updateCounter() {
        // Item 0 out of four files gives "1/4"; the total is read from files, so it drops after
        // each removal.
        String s = (viewPager.getCurrentItem() + 1) + "/" + files.length;
        countLabel.setText(s);
    }

    // Method to apply custom theme for AlertDialog.
    private void showDeleteDialog() {
        // The dialog can't be cancelled by tapping outside it; the inflated checkbox sits in a
        // vertical layout with a 35 px left and 10 px top margin.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertSelectStyle);
        builder.setTitle("Delete this photo?");
        builder.setCancelable(false);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        final CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.checkbox_delete, null);

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.leftMargin = 35;
        p.topMargin = 10;
        linearLayout.addView(checkBox, p);
        builder.setView(linearLayout);

        builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // If "Do not show again" is checked, then do not prompt delete confirmation from next time.
                if (checkBox.isChecked()) {
                    CreationActivity.putBooleanPreference(getApplicationContext(), "delete_image_alert", true); // Set the boolean flag passing true.
                }
                deleteCurrentImage();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // The ad's close listener finishes the activity, so finish is called here only when no ad
        // is loaded.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            finish();
        }
    }

    // Adapter class to creatw fragments & load in view pager.
    public class FilePagerAdapter extends FragmentStatePagerAdapter{

        public FilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return files.length;
        }

        // Returns the fragment at position given as parameter.
        @Override
        public Fragment getItem(int position) {
            // Each fragment keeps the array it was given at creation; after a removal,
            // POSITION_NONE makes the pager rebuild its fragments, so new ones get the shorter
            // array.
            return Fragment_comman.newInstance(position, filePaths);
        }

        // Removes the fragment at position given as parameters.
        public void removePage(int position) {
            try {
                // Both lists are rebuilt without the removed index, so removing 1 from [a, b, c]
                // leaves [a, c] in files and the matching two entries in filePaths.
                List<File> listFiles = new ArrayList<>();
                List<String> stringList = new ArrayList<>();
                // Currently displayed files will only be the fragments, whose list has to be created & set again after removing current fragment as parameter.
                for (int i = 0; i < files.length; i++) {
                    if (position != i) {
                        listFiles.add(files[i]);
                        stringList.add(filePaths[i]);
                    }
                }
                // Set new list.
                files = listFiles.toArray(new File[listFiles.size()]);
                filePaths = stringList.toArray(new String[stringList.size()]);
                notifyDataSetChanged(); // Notify that a change occurs.
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

       /**
        * Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so
        * pages after a deleted index show their new images rather than old ones.
        */
       @Override
       public int getItemPosition(Object object) {
            return POSITION_NONE;
       }
    }

}
