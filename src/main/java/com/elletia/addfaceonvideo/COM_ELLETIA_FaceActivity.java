/*
 * Lets the user place a chosen picture under a face frame, then captures the square layout, cuts
 * it to the shape of the face_mask drawable and saves it as a PNG before opening the create
 * screen. When an interstitial ad is loaded, the save and back actions run only after the ad is
 * closed; otherwise they run at once. The done handler fills result on the UI thread before
 * starting SaveBitmap, whose background step reads it. A banner ad is built once in onCreate, and
 * loadInterstitial replaces the interstitial object each time it is called.
 */
package com.elletia.addfaceonvideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elletia.addfaceonvideo.touch.COM_ELLETIA_MultiTouchListener;

import java.io.File;
import java.io.FileOutputStream;

public class COM_ELLETIA_FaceActivity extends Activity {
    ProgressDialog progress;
    RelativeLayout save_lay;
    TextView title;
    /**
     * Screen size in pixels; Wi also sets the side of the square capture area and of the scaled
     * mask, so the two always match in size.
     */
    int Wi, Hi;
    ImageView back, done, img, face_border;
    /**
     * Masked output bitmap, completed before SaveBitmap starts and read from its background
     * thread.
     */
    Bitmap result;
    AdView adView;
    /**
     * Replaced on each loadInterstitial call, so any listener set on an earlier instance no longer
     * applies.
     */
    InterstitialAd interstitialAd;
    private FrameLayout adContainerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_elletia_activity_face);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        loadBanner();
        loadInterstitial();
        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        progress.setCancelable(false);
        //get width and height of screen
        Wi = getResources().getDisplayMetrics().widthPixels;
        Hi = getResources().getDisplayMetrics().heightPixels;
        img = findViewById(R.id.img);
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        face_border = findViewById(R.id.face_border);
        save_lay = findViewById(R.id.save_lay);
        title = findViewById(R.id.title);
        // Makes the capture area a Wi by Wi square, e.g. 1080 by 1080 on a 1080px-wide screen, so
        // its drawing cache lines up with the mask scaled to the same size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Wi, Wi);
        save_lay.setLayoutParams(params);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches run the same capture and mask steps; the only difference is
                // whether they wait for the ad to close.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            progress.show();
                            // Hides the frame so it is not drawn into the capture; onPostExecute
                            // shows it again only when saving fails.
                            face_border.setVisibility(View.GONE);
                            // Turning the cache off and on again discards any earlier cached
                            // bitmap, so buildDrawingCache renders the picture's current position.
                            save_lay.setDrawingCacheEnabled(false);
                            save_lay.setDrawingCacheEnabled(true);
                            save_lay.buildDrawingCache();
                            Bitmap bSave = save_lay.getDrawingCache();

                            try {
                                Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.face_mask);
                                Bitmap b = Bitmap.createScaledBitmap(src, Wi, Wi, true);
                                result = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
                                Canvas mCanvas = new Canvas(result);
                                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                // DST_IN keeps the capture drawn beneath only where the mask has
                                // alpha, scaling each pixel's alpha by the mask's, so pixels where
                                // the mask is transparent become transparent in result.
                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                                // The capture is drawn first so it acts as the destination that
                                // the mask then cuts.
                                mCanvas.drawBitmap(bSave, 0, 0, null);
                                mCanvas.drawBitmap(b, 0, 0, paint);
                                paint.setXfermode(null);
                                SaveBitmap saveBitmap = new SaveBitmap();
                                // result is fully drawn before the task starts, so the background
                                // thread never reads a half-drawn bitmap.
                                saveBitmap.execute();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Requests a new ad because the one just shown has been used.
                            loadInterstitial();
                        }
                    });
                    interstitialAd.show();
                } else {
                    // No ad is ready, so the capture happens straight away.
                    progress.show();
                    face_border.setVisibility(View.GONE);
                    save_lay.setDrawingCacheEnabled(false);
                    save_lay.setDrawingCacheEnabled(true);
                    save_lay.buildDrawingCache();
                    Bitmap bSave = save_lay.getDrawingCache();

                    try {
                        Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.face_mask);
                        Bitmap b = Bitmap.createScaledBitmap(src, Wi, Wi, true);
                        result = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas mCanvas = new Canvas(result);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                        mCanvas.drawBitmap(bSave, 0, 0, null);
                        mCanvas.drawBitmap(b, 0, 0, paint);
                        paint.setXfermode(null);
                        SaveBitmap saveBitmap = new SaveBitmap();
                        saveBitmap.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Glide.with(this).load(R.drawable.face_border).into(face_border);
        Glide.with(this).load(COM_ELLETIA_Utl.selected_Bitmap).into(img);
        img.setOnTouchListener(new COM_ELLETIA_MultiTouchListener());
    }


    @Override
    public void onBackPressed() {
        // Same pattern as the done button: when an ad is shown, leaving waits until the ad is
        // closed.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
            interstitialAd.show();
        } else {
            finish();
        }
    }

    private void loadInterstitial() {
        // Each call builds a fresh object and starts loading it; isLoaded stays false until that
        // load completes.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_face_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_face_id));
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // The adaptive banner size takes a width in dp, so pixels are divided by density, e.g.
        // 1080 / 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Writes result to img.png in the app's temp folder and stores its path in
     * COM_ELLETIA_Utl.image_path. Each save replaces the same file.
     */
    class SaveBitmap extends AsyncTask<String, String, String> {
        File file;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... strings) {

            File folder = new File(Environment.getExternalStorageDirectory() + File.separator +
                    getString(R.string.app_name) +
                    "/" + getString(R.string.temp_folder));
            // The mkdirs result is not checked; if the folder cannot be made, opening the stream
            // throws and the task returns the failure message.
            folder.mkdirs();
            file = new File(folder, "img.png");

            // Removing the old file means each save replaces the previous image rather than
            // leaving it in place.
            if (file.exists()) {
                file.delete();
            }
            try (FileOutputStream outStream = new FileOutputStream(file)) {
                // Quality 100 has no effect on PNG, which is lossless, but keeps the alpha that
                // the mask produced.
                result.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
                outStream.close();
                // The path is published only after compression finishes without an exception.
                COM_ELLETIA_Utl.image_path = file.getAbsolutePath();
            } catch (Exception e) {
                // The returned text becomes the toast message; null means success.
                return "Saving Failed";
            }
            return null;
        }

        @Override
        public void onPostExecute(String s) {

            // This runs on the UI thread after the write. After a failure the screen stays, so the
            // user can save again.
            progress.dismiss();
            if (s != null) {
                face_border.setVisibility(View.VISIBLE);
                Toast.makeText(COM_ELLETIA_FaceActivity.this, s, Toast.LENGTH_SHORT).show();
                return;
            }
            // On success, opens the create screen and finishes this one, so pressing back there
            // does not return here.
            Intent in = new Intent(COM_ELLETIA_FaceActivity.this, COM_ELLETIA_CreateActivity.class);
            startActivity(in);
            finish();

            super.onPostExecute(s);
        }
    }
}
