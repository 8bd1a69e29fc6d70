/*
 * Construction starts a native ad load and keeps the delivered ad so that destroy can release it
 * later. populateUnifiedNativeAdView renders any ad as a single headline text view, and
 * destroy(holder) clears that rendering before releasing the ad.
 */
package com.garnoza.app.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnoza.app.utils.AppConfigs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

/** Loads a native ad of the placement's ad unit and reports it. The flag is kept for the callers, unused. */
public class AdmobNativeAds {
    public interface NativeAdsListener {
        void onNativeAdLoaded(boolean isLoaded, NativeAd nativeAd);
    }

    /**
     * Null until a load succeeds, so destroy before that does nothing.
     */
    private NativeAd nativeAd;

    public AdmobNativeAds(Activity activity, Context context, String placement, boolean flag, NativeAdsListener listener) {
        // The ad unit is the placement's entry in admob_units, or empty when the entry is absent.
        new AdLoader.Builder(context, AppConfigs.APP_DATA.optJSONObject("admob_units").optString(placement))
                .forNativeAd(ad -> {
                    nativeAd = ad;
                    listener.onNativeAdLoaded(true, ad);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // Failure gives null, so listeners must check the flag.
                        listener.onNativeAdLoaded(false, null);
                    }
                })
                .build().loadAd(new AdRequest.Builder().build());
    }

    /** Shows the ad in the holder, in place of what it held. */
    public static void populateUnifiedNativeAdView(NativeAd nativeAd, FrameLayout holder) {
        TextView headline = new TextView(holder.getContext());
        headline.setText(nativeAd.getHeadline());
        // Clearing first leaves only the new headline, however often this is called.
        holder.removeAllViews();
        holder.addView(headline);
    }

    public void destroy(FrameLayout holder) {
        holder.removeAllViews();
        destroy();
    }

    public void destroy() {
        if (nativeAd != null) nativeAd.destroy();
    }
}
