package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in (stubs/) for the Google Mobile Ads class of this name, which is not served here: no ad is ever served. */
public class AdSize {

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
