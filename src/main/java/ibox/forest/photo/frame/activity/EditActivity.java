/*
 * Lets the user set a chosen photo over a selectable background bitmap, apply effects and confirm
 * the result. onCreate loads the frame bitmaps, decodes the photo from the FINAL_URI extra, clips
 * it with a rectangular mask for mainImage, shows the bitmap at currentIndex behind it, and wires
 * a frame gallery and a horizontal effect list. originalBitmap stays unchanged, and each effect
 * starts from a fresh copy of it in editedBitmap, so effects never stack. Confirming captures the
 * imageContainer view into SharedBitmapHolder.finalBitmap and opens FinalActivity, after an
 * interstitial ad when one is loaded.
 */
package ibox.forest.photo.frame.activity;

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

import ibox.forest.photo.frame.R;
import ibox.forest.photo.frame.utils.NewTouchImageView;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.NoSuchPaddingException;

public class EditActivity extends Activity implements View.OnClickListener {
    ImageView frameButton,effectButton,background,confirmButton;
    NewTouchImageView mainImage;
    RelativeLayout imageContainer,tempLayout;
    RecyclerView effectList;
    EffectAdapter effectAdapter;
    Bitmap editedBitmap;

    Gallery frameGallery;
    /**
     * selectedIndex is the last frame tapped, gallerySelection the gallery's starting selection,
     * and effectIndex the last effect reported by the select listener.
     */
    int selectedIndex=0, gallerySelection =0,effectIndex;

    ArrayList<Bitmap> bitmaps;
    FrameHelper frameHelper;
    AdView adView;

    private String pendingText ="";
    private InterstitialAd interstitialAd;

    private void loadInterstitialAd(){
        interstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build());
    }
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen is set before setContentView so the layout is sized for the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit);

        frameHelper =new FrameHelper(this);
        bindViews();
        if(isNetworkAvailable()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        adView.setAdListener(new AdListener(){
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

        interstitialAd = new InterstitialAd(this);
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            interstitialAd.setAdUnitId(getString(R.string.INTRESTITIAL_AD_PUB_ID));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // With an ad shown, moving on happens here when it closes, following the same
                    // capture-then-start steps as the no-ad branch of the confirm dialog.
                    Intent intent = new Intent(EditActivity.this, FinalActivity.class);
                    SharedBitmapHolder.finalBitmap = captureView(imageContainer);
                    startActivity(intent);
                    loadInterstitialAd();
                }

                @Override
                public void onAdLoaded() {

                }
            });
            loadInterstitialAd();

        }

        // Frames load before showImageAt and the gallery adapter, since both read bitmaps.
        loadFrameBitmaps();
        try {
            Intent intent = getIntent();
            if (intent != null) {
                // A missing FINAL_URI extra makes Uri.parse throw, and the catch leaves mainImage
                // empty.
                loadSourceImage(Uri.parse(intent.getStringExtra("FINAL_URI")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        currentIndex =0;
        // setupEffects copies originalBitmap, so it must follow loadSourceImage; if the photo
        // failed to load, that copy throws inside setupEffects and effectAdapter stays null.
        setupEffects();
        showImageAt(currentIndex);
        // With no frames the gallery is left without an adapter here; onResume sets one anyway.
        if(bitmaps.size()!=0) {
            frameGallery.setAdapter(new FrameGalleryAdapter(this, bitmaps));
        }
        effectList = findViewById(R.id.effect_recycleview);
        LinearLayoutManager mLayoutManager= new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectList.setLayoutManager(mLayoutManager);
        effectList.setAdapter(effectAdapter);

    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void bindViews() {
        adView = findViewById(R.id.adView);
        frameButton = findViewById(R.id.btnFrame);
        effectButton = findViewById(R.id.btnEffect);
        confirmButton = findViewById(R.id.btn_confirmedit);
        mainImage = findViewById(R.id.img_main);
        background = findViewById(R.id.img_bg);
        imageContainer = findViewById(R.id.rel_img);
        frameButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        tempLayout =new RelativeLayout(this);
        frameGallery = findViewById(R.id.galleryFrame);

        // Selection is set before any adapter exists, so it only takes effect once the gallery has
        // items.
        frameGallery.setSelection(gallerySelection);
        frameGallery.setUnselectedAlpha(0.8f);
        frameGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selectedIndex is kept so showImageAt can fall back to it after a reload.
                selectedIndex =position;
                showImageAt(position);
            }
        });

    }

    /**
     * Replaces bitmaps with the loader's list; if the loader throws one of the caught exceptions,
     * the fresh empty list remains, so bitmaps is not null after this call.
     */
    private void loadFrameBitmaps() {
        try {
            bitmaps = new ArrayList<>();
            if (bitmaps.size() == 0) {
                bitmaps = FrameBitmapLoader.loadBitmaps(getApplicationContext());
            }
        }catch (IOException| NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e){
            e.printStackTrace();
        }
    }

    /**
     * Index of the frame currently shown behind the photo.
     */
    int currentIndex;

    /**
     * If bitmaps is empty, this reloads them and shows the one at selectedIndex. If they stay
     * empty, get throws and the catch shows the error as a toast.
     */
    private void showImageAt(int index){
        try {
            currentIndex = index;
            if (bitmaps.size() != 0) {
                // An index beyond the list throws, and the catch shows a generic error toast.
                background.setImageBitmap(bitmaps.get(index));
            } else {
                // Load bitmaps
                loadFrameBitmaps();

                // Set selected index
                background.setImageBitmap(bitmaps.get(selectedIndex));
            }
        }catch (Exception e) {
            ToastUtil.show(getApplicationContext(), R.string.error_went_wrong);
        }
    }

    /**
     * Cancelable, so back or an outside tap dismisses it without doing anything.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(EditActivity.this,R.style.AlertSelectStyle);
        adb.setTitle("Confirmation");
        adb.setMessage("Are you sure to confirm this image ?");
        adb.setCancelable(true);
        adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                else{
                    Intent intent = new Intent(EditActivity.this, FinalActivity.class);
                    SharedBitmapHolder.finalBitmap = captureView(imageContainer);
                    startActivity(intent);
                }
                dialog.cancel();
            }
        });
        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        adb.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnFrame:
                // The frame and effect panels are exclusive: each button hides the other panel and
                // toggles its own.
                effectList.setVisibility(View.GONE);
                if (frameGallery.getVisibility() == View.GONE) {
                    frameGallery.setVisibility(View.VISIBLE);
                } else {
                    frameGallery.setVisibility(View.GONE);
                }
                break;

            case R.id.btnEffect:
                frameGallery.setVisibility(View.GONE);
                if (effectList.getVisibility() == View.GONE) {
                    effectList.setVisibility(View.VISIBLE);
                } else {
                    effectList.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_confirmedit:
                showConfirmDialog();
                break;


            default:
                break;
        }

    }

    /**
     * Draws the view and its children, here the background frame and the masked photo, into a new
     * bitmap of the view's current size. Before layout the size is 0, createBitmap throws, and
     * null is returned.
     */
    private Bitmap captureView(View view) {
        Bitmap screenshot =null;
        try {
            screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(screenshot));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenshot;
    }
    Bitmap originalBitmap;
    /**
     * A null URI does nothing; a load failure shows a not-found toast and leaves mainImage
     * unchanged.
     */
    private void loadSourceImage(Uri imageUri) {
        if (null != imageUri) {
            try {
                originalBitmap = BitmapLoader.loadBitmap(getApplicationContext(), imageUri);
                Bitmap bitmapResult = applyFrameMask(getApplicationContext(), originalBitmap);
                mainImage.setImageBitmap(bitmapResult);
            } catch (Exception e) {
                ToastUtil.show(getApplicationContext(), R.string.error_img_not_found);
            }

        }
    }

    // Keeps only the part of the bitmap covered by the shape_rect mask
    private Bitmap applyFrameMask(Context context, Bitmap result) {
        // DST_IN keeps the drawn photo only where the mask has alpha, scaled by it: mask alpha 0
        // leaves a transparent pixel, 255 keeps it unchanged. The mask is scaled to the photo's
        // size first so both line up pixel for pixel.
        final int width = result.getWidth();
        final int height = result.getHeight();
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap bmResult = Bitmap.createScaledBitmap(result, width, height, false);
        Bitmap mask = BitmapFactory.decodeResource(context.getResources(), R.drawable.shape_rect);
        Bitmap bmMask = Bitmap.createScaledBitmap(mask, width, height, false);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(bmResult, 0, 0, null);
        canvas.drawBitmap(bmMask, 0, 0, paint);
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        return  outputBitmap;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter is set on each resume; if no frames are held, they are loaded again and
        // the last selected one is shown.
        frameGallery.setAdapter(new FrameGalleryAdapter(this, bitmaps));
        if (bitmaps.size() == 0) {
            // Load bitmaps
            loadFrameBitmaps();
            // Set selected index
            showImageAt(selectedIndex);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
       finish();
    }

    /**
     * Prepares the effect list; originalBitmap must already be set, or the copy throws and the
     * catch leaves effectAdapter null.
     */
    public void setupEffects(){
        try{
            if (editedBitmap == null) {
                editedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            if (EffectFragment.d == null) {
                EffectFragment.a();
            }

            // The change listener rebuilds the shown image: fresh copy of the original, optional
            // effect, then the mask.
            effectAdapter =  new EffectAdapter(EffectConfig.effectItems, new EffectAdapter.EffectChangeListener() {
                @Override
                public void onEffectChanged(int position) {
                    if (editedBitmap != null) {
                        // editedBitmap is already set by setup, so every change starts again from
                        // the untouched original.
                        editedBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    // Only positions 0 to 33 are passed to EffectFragment.a; a higher position
                    // shows the plain copy, masked.
                    if(position <=33){
                        EffectFragment.a(position,editedBitmap);
                    }
                   Bitmap bitmapResult = applyFrameMask(getApplicationContext(), editedBitmap);
                    mainImage.setImageBitmap(bitmapResult);
                    mainImage.invalidate();
                }
            }, R.color.lib_footer_second_bg, R.color.colorText, 100, false);

            effectAdapter.setSelectListener(new EffectAdapter.EffectSelectListener() {
                @Override
                public void onEffectSelected(int position) {
                    // Selection is tracked apart from the change callback, which only redraws.
                    effectIndex = position;

                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
