package com.google.android.gms.ads.nativead;

/** Stand-in for Google Mobile Ads, which is not served here: see AdRequest. */
public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public String getHeadline() {
        return "Ad";
    }

    public void destroy() {
    }
}
