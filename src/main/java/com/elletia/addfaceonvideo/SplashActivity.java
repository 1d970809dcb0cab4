/*
 * Shows a splash screen that cycles loading images and plays a bundled video, settles ad consent,
 * then moves to the main screen through an interstitial ad. Consent is asked only when it has not
 * been recorded, a network is connected and the user is within the EEA; otherwise goToMain runs at
 * once. goToMain loads the ad: when it loads, the video pauses and the ad shows, and closing it
 * opens COM_ELLETIA_MainActivity. A failed load opens that same screen after 3 seconds.
 */
package com.elletia.addfaceonvideo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

public class SplashActivity extends AppCompatActivity {

    VideoView video;
    private ConsentSDK consentSDK;
    Context context = this;
    InterstitialAd interstitialAd;
    ImageView proimg, title;
    /**
     * Loading frames shown in order by cycleLoadingImages.
     */
    int[] imageArray = {R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4};
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        init();
        setSize();
        cycleLoadingImages();

        video = findViewById(R.id.videoview);
        video.setVideoPath("android.resource://" +  getPackageName() + "/" + R.raw.a_);
        video.start();

        initConsentSDK(this);
        // && short-circuits, so the EEA location lookup runs only when consent is still missing
        // and a network is connected.
        if (!isConsentDone() && isNetworkAvailable() && consentSDK.isUserLocationWithinEea(this)) {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // Recording isDone here means later launches skip the consent check.
                    setPref();
                    // The consent dialog is reached through a static field on the library's
                    // Builder and closed before moving on.
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });

        } else {
            goToMain();
        }
    }

    private void init() {
        proimg = findViewById(R.id.loading);
        title = findViewById(R.id.title);
    }

    private void setSize() {
        // Sizes are in 1080 × 1920 reference pixels, scaled to this screen by SetUILinear.
        COM_ELLETIA_Utl.SetUILinear(this, proimg, 145, 27);
        COM_ELLETIA_Utl.SetUILinear(this, title, 970, 266);
    }

    /**
     * Cycles the four loading images every 2500 ms, wrapping the index back to 0 after the last.
     * The runnable keeps reposting itself until onDestroy removes it.
     */
    private void cycleLoadingImages() {
        handler = new Handler();

        final Runnable runnable = new Runnable() {
            int index = 0;

            public void run() {
                proimg.setImageResource(imageArray[index]);
                index++;
                if (index > imageArray.length - 1)
                    index = 0;
                handler.postDelayed(this, 2500);
            }
        };
        handler.postDelayed(runnable, 2500);
    }

    @Override
    protected void onDestroy() {
        // Clears every pending post on handler, which stops the loading-image cycle.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * If building throws, the exception is caught and consentSDK stays null.
     */
    private void initConsentSDK(Context context) {
        try {
            this.consentSDK = new ConsentSDK.Builder(this)
                    .addCustomLogTag("CUSTOM_TAG")
                    .addPrivacyPolicy(getString(R.string.privacy_link))
                    .addPublisherId(getString(R.string.admob_publisher_id))
                    .build();
        } catch (Exception e) {

        }
    }

    private void goToMain() {
        loadInterstitial();
    }

    /**
     * Writes to preference file consentpreff, key isDone; isConsentDone reads the same pair,
     * defaulting to false.
     */
    void setPref() {
        SharedPreferences sp = getSharedPreferences("consentpreff", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }

    boolean isConsentDone() {
        SharedPreferences sp = getSharedPreferences("consentpreff", MODE_PRIVATE);
        return sp.getBoolean("isDone", false);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void loadInterstitial() {
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_splash_id));
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                startActivity(new Intent(context, COM_ELLETIA_MainActivity.class));
                finish();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(context, COM_ELLETIA_MainActivity.class));
                        finish();
                    }
                }, 3000);
            }

            @Override
            public void onAdLoaded() {
                video.pause();
                interstitialAd.show();
            }
        });

        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        this.interstitialAd.loadAd(adRequest);
    }
}
