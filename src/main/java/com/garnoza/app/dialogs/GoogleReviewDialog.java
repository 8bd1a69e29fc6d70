/*
 * Shows the rate prompt only when no REVIEW_ASKED value is stored. It saves that value first, so
 * later constructions return at once.
 */
package com.garnoza.app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.garnoza.app.utils.PreferencesUtils;

/** Asks once, remembered, to rate the app; yes opens its store page. */
public class GoogleReviewDialog {
    public GoogleReviewDialog(Context context, Activity activity) {
        // Any non-empty stored value counts as asked.
        if (!PreferencesUtils.getStringSinglePrefs("REVIEW_ASKED", "").isEmpty()) return;
        // Saved before showing, so dismissing the prompt without an answer still counts as asked.
        PreferencesUtils.setStringSinglePref("REVIEW_ASKED", "true");
        new AlertDialog.Builder(activity)
                .setMessage("Do you enjoy the app? Please rate us.")
                .setPositiveButton("Rate", (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName()))))
                .setNegativeButton("Not now", null)
                .show();
    }
}
