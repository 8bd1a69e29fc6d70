/*
 * Builds the alert and shows it from the constructor. A native ad stored in the static field is
 * rendered into a new frame, which becomes the dialog's custom view.
 */
package com.garnoza.app.dialogs;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.garnoza.app.ads.admob.AdmobNativeAds;
import com.google.android.gms.ads.nativead.NativeAd;

/** Asks at once to confirm the disconnect; confirming runs the callback. */
public class DisconnectDialog {
    /**
     * Filled from outside and read by every dialog built afterwards; null gives the plain alert.
     */
    public static NativeAd disconnectNativeAds;

    public DisconnectDialog(Activity activity, Runnable onDisconnect) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage("Do you want to disconnect?")
                .setPositiveButton("Disconnect", (dialog, which) -> onDisconnect.run())
                .setNegativeButton("Cancel", null);
        if (disconnectNativeAds != null) {
            FrameLayout adHolder = new FrameLayout(activity);
            AdmobNativeAds.populateUnifiedNativeAdView(disconnectNativeAds, adHolder);
            builder.setView(adHolder);
        }
        builder.show();
    }
}
