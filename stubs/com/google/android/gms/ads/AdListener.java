package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads, which is not served here: see AdRequest. */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
