/*
 * Construction starts the load at once and returns. The outcome arrives later on the listener, so
 * a caller can show the ad only after onInterstitialAdLoaded reports it. The ad unit is looked up
 * by placement in AppConfigs.APP_DATA, which must be loaded first.
 */
package com.garnoza.app.ads.admob;

import android.app.Activity;
import android.content.Context;

import com.garnoza.app.utils.AppConfigs;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads the interstitial of the placement's ad unit (the data's "admob_units") and reports whether
 * it loaded; after a shown ad closes, reports show done. The flag is kept for the callers, unused.
 */
public class AdmobInterstitialAds {
    public interface InterstitialAdListener {
        void onInterstitialAdLoaded(boolean isLoaded, InterstitialAd interstitialAd);

        void onInterstitialAdShowDone();
    }

    public AdmobInterstitialAds(Context context, Activity activity, String placement, boolean flag, InterstitialAdListener listener) {
        // A placement missing from admob_units gives an empty ad unit id; a missing admob_units
        // object throws NullPointerException.
        InterstitialAd.load(context, AppConfigs.APP_DATA.optJSONObject("admob_units").optString(placement),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The dismiss callback is attached before the ad is handed over, so
                        // showing it straight from the listener still reports the end.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                listener.onInterstitialAdShowDone();
                            }
                        });
                        listener.onInterstitialAdLoaded(true, interstitialAd);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // On failure the ad is null, so listeners must check the flag first.
                        listener.onInterstitialAdLoaded(false, null);
                    }
                });
    }
}
