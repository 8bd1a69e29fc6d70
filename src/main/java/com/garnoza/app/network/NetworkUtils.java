/*
 * Holds two static helpers: a connectivity check, and an error report that shows the message as a
 * toast and also appends it with its error text to LogFragment's log.
 */
package com.garnoza.app.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.garnoza.app.fragments.LogFragment;

public class NetworkUtils {
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    public static void showToastError(Activity activity, String message, String error) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        LogFragment.setLog(message, error);
    }
}
