/*
 * Lets the user place a photo inside a chosen frame, apply effects to it, and then pass on a
 * capture of the result. onCreate loads the frame bitmaps, decodes the photo from the "FINAL_URI"
 * extra and masks it, builds the effect adapter from the decoded photo, and shows frame 0. Frame
 * taps swap the background image, while effect taps apply the effect to a fresh copy of
 * sourceBitmap and mask it again. Confirming captures imageContainer into
 * SharedBitmapHolder.finalBitmap and starts FinalActivity, either at once or from the
 * interstitial's close listener when an ad is loaded. setupEffects copies sourceBitmap, so
 * loadImage must run first.
 */
package ibox.flower.photo.frame.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lyrebirdstudio.lyrebirdlibrary.EffectFragment;

import ibox.forest.photo.frame.utils.NewTouchImageView;
import ibox.forest.photo.frame.R;
import ibox.forest.photo.frame.activity.BitmapLoader;
import ibox.forest.photo.frame.activity.FrameBitmapLoader;
import ibox.forest.photo.frame.activity.FrameHelper;
import ibox.forest.photo.frame.activity.EffectAdapter;
import ibox.forest.photo.frame.activity.EffectConfig;
import ibox.forest.photo.frame.activity.FrameGalleryAdapter;
import ibox.forest.photo.frame.activity.FinalActivity;
import ibox.forest.photo.frame.activity.SharedBitmapHolder;
import ibox.forest.photo.frame.activity.ToastUtil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.NoSuchPaddingException;

public class EditActivity extends Activity implements View.OnClickListener {

    ImageView bgImage, confirmButton, frameButton, effectButton;
    NewTouchImageView mainImage;
    /**
     * sourceBitmap is the decoded photo and is never drawn on; workingBitmap is the mutable copy
     * that each effect is applied to.
     */
    Bitmap sourceBitmap, workingBitmap;
    int currentIndex;
    Gallery frameGallery;
    RelativeLayout imageContainer, tempLayout;
    ArrayList<Bitmap> bitmaps;
    FrameHelper helper;
    //FLAGS
    int selectedPosition = 0, effectIndex, galleryPosition = 0;
    AdView adView;
    private String path = "";
    //ads
    private InterstitialAd interstitialAd;

    /**
     * Requests a fresh interstitial; it is called again after each close so that the next
     * confirmation may show one.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build());
    }

    //EFFECTS
    RecyclerView effectList;
    EffectAdapter effectAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);
        helper = new FrameHelper(this);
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
        //ad
        interstitialAd = new InterstitialAd(this);
        // Without isAdVisible the ad is never loaded, so confirmEdit always takes its direct path
        // to FinalActivity.
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            interstitialAd.setAdUnitId(getString(R.string.INTRESTITIAL_AD_PUB_ID));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {
                    Intent intent = new Intent(EditActivity.this, FinalActivity.class);
                    // The capture is taken when the ad closes, so it shows the frame and effect on
                    // screen at that moment.
                    SharedBitmapHolder.finalBitmap = captureView(imageContainer);
                    startActivity(intent);
                    loadInterstitialAd();
                }
            });
            loadInterstitialAd();
        }
        // Frames must be loaded before showImage and before the gallery adapter below use the
        // list.
        loadBitmaps();
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // A missing extra makes Uri.parse throw into the catch, which leaves sourceBitmap
                // null; the copy in setupEffects then fails inside its own catch.
                loadImage(Uri.parse(intent.getStringExtra("FINAL_URI")));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        currentIndex = 0;
        setupEffects();
        showImage(currentIndex);
        // The adapter is set here only when frames exist; onResume sets it again on every resume.
        if (bitmaps.size() != 0)
            frameGallery.setAdapter(new FrameGalleryAdapter(this, bitmaps));
        //effect List
        effectList = findViewById(R.id.effect_recycleview);
        // The effect strip scrolls horizontally.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectList.setLayoutManager(llm);
        effectList.setAdapter(effectAdapter);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void bindViews() {
        adView = findViewById(R.id.adView);
        frameButton = findViewById(R.id.btnFrame);
        effectButton = findViewById(R.id.btnEffect);
        confirmButton = findViewById(R.id.btn_confirmedit);
        mainImage = findViewById(R.id.img_main);
        bgImage = findViewById(R.id.img_bg);
        imageContainer = findViewById(R.id.rel_img);

        frameButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        tempLayout = new RelativeLayout(this);
        frameGallery = findViewById(R.id.galleryFrame);
        // The gallery starts at frame 0 and dims unselected frames to 80% opacity.
        frameGallery.setSelection(galleryPosition);
        frameGallery.setUnselectedAlpha(0.8f);
        frameGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tap records the frame index, which onResume and showImage reuse when the list
                // has to be reloaded.
                selectedPosition = position;
                showImage(selectedPosition);
            }
        });
    }



    private void loadBitmaps(){

        try {
            bitmaps = new ArrayList<>();
            // The list was just created and is empty, so the frames always come from
            // FrameBitmapLoader; if that throws one of the listed exceptions, bitmaps stays the
            // empty list.
            if (bitmaps.size()==0){
                bitmaps = FrameBitmapLoader.loadBitmaps(getApplicationContext());
            }
        }  catch (IOException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            e.printStackTrace();
        }
    }
    /**
     * Sets the background frame; any failure, such as an index outside the list, ends in a "went
     * wrong" toast instead of a crash.
     */
    private void showImage(int position) {
        try {
            currentIndex = position;
            // When the list is empty, it reloads and shows selectedPosition rather than the
            // requested index. If it stays empty, get throws into the catch.
            if (bitmaps.size() != 0) {
                bgImage.setImageBitmap(bitmaps.get(position));

            } else {
                loadBitmaps();
                bgImage.setImageBitmap(bitmaps.get(selectedPosition));
            }

        } catch (Exception e) {
            ToastUtil.show(getApplicationContext(), R.string.error_went_wrong);
        }
    }
    private void confirmEdit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertSelectStyle);
        builder.setTitle("Confirmation");
        builder.setMessage("Are you sure to confirm this image ?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With a loaded ad, the capture and the start of FinalActivity happen in its close
                // listener; without one they happen here.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent(EditActivity.this, FinalActivity.class);
                    SharedBitmapHolder.finalBitmap = captureView(imageContainer);
                    startActivity(intent);
                }
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // Each of the two buttons opens its panel and hides the other; tapping again while the
        // panel is shown hides both.
        switch (v.getId()) {
            case R.id.btn_confirmedit:
                confirmEdit();
                break;
            case R.id.btnEffect:
                if (effectList.getVisibility() == View.GONE) {
                    frameGallery.setVisibility(View.GONE);
                    effectList.setVisibility(View.VISIBLE);
                } else {
                    frameGallery.setVisibility(View.GONE);
                    effectList.setVisibility(View.GONE);
                }
                break;
            case R.id.btnFrame:
                if (frameGallery.getVisibility() == View.GONE) {
                    effectList.setVisibility(View.GONE);
                    frameGallery.setVisibility(View.VISIBLE);
                } else {
                    frameGallery.setVisibility(View.GONE);
                    effectList.setVisibility(View.GONE);
                }
                break;

        }

    }

    /**
     * Draws the view into a bitmap of its current size; a view not yet laid out has zero size,
     * createBitmap throws, and null is returned.
     */
    private Bitmap captureView(View view) {
        Bitmap b = null;
        try {
            b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            view.draw(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    private void loadImage(Uri uri) {
        if (uri != null) {
            try {
                // A decode or mask failure shows the "image not found" toast and leaves the main
                // view unchanged.
                sourceBitmap = BitmapLoader.loadBitmap(getApplicationContext(), uri);
                Bitmap bitmap = applyFrameMask(getApplicationContext(), sourceBitmap);
                mainImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                ToastUtil.show(getApplicationContext(), R.string.error_img_not_found);
            }

        }
    }

    /**
     * Draws the photo, then draws shape_rect scaled to the same size with DST_IN, so the photo's
     * pixels are kept only where the mask is opaque and take on its alpha.
     */
    private Bitmap applyFrameMask(Context context, Bitmap bm) {
        int w = bm.getWidth();
        int h = bm.getHeight();
        Bitmap dest = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Bitmap src = Bitmap.createScaledBitmap(bm, w, h, false);
        Bitmap mask = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.shape_rect), w, h, false);

        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        return dest;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The gallery is re-bound on every resume; if the list is empty it is reloaded and the
        // last tapped frame is shown again.
        frameGallery.setAdapter(new FrameGalleryAdapter(this, bitmaps));
        if (bitmaps.size() == 0) {
            loadBitmaps();
            showImage(selectedPosition);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void setupEffects() {
        try {
            // The mutable copy is made only once here; effect changes replace it later.
            if (workingBitmap == null) {
                workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            if (EffectFragment.d == null) {
                EffectFragment.a();
            }



            effectAdapter = new EffectAdapter(EffectConfig.effectItems, new EffectAdapter.EffectChangeListener() {
                @Override
                public void onEffectChanged(int pos) {


                    // Each change starts from a new copy of sourceBitmap, so effects replace one
                    // another rather than stacking.
                    if (workingBitmap != null) {
                        workingBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }

                    // Only positions up to 33 are passed to EffectFragment.a with the copy; higher
                    // positions only re-mask the untouched copy.
                    if (pos <= 33) {
                        EffectFragment.a(pos, workingBitmap);
                    }
                    Bitmap bitmap = applyFrameMask(getApplicationContext(), workingBitmap);
                    mainImage.setImageBitmap(bitmap);
                    mainImage.invalidate();

                }
            }, R.color.lib_footer_second_bg, R.color.colorText, 100, false);
            effectAdapter.setSelectListener(new EffectAdapter.EffectSelectListener() {
                @Override
                public void onEffectSelected(int pos) {
                    // Selection is tracked apart from the change callback, which redraws the
                    // image.
                    effectIndex = pos;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
