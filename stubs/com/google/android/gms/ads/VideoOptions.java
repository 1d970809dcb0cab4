package com.google.android.gms.ads;

/** Stand-in (stubs/) for the Google Mobile Ads class of this name, which is not served here: no ad is ever served. */
public class VideoOptions {

    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
