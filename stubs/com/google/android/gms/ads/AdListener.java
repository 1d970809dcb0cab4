package com.google.android.gms.ads;

/** Stand-in (stubs/) for the Google Mobile Ads class of this name, which is not served here: no ad is ever served. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** Every load of the stand-in ends here; it hands on to the older form with code 3 (no fill). */
    public void onAdFailedToLoad(LoadAdError error) {
        onAdFailedToLoad(3);
    }
}
