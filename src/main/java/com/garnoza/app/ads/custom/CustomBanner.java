/*
 * Fills an image view with the banner described in AppConfigs.APP_DATA, or hides the view when the
 * data has none.
 */
package com.garnoza.app.ads.custom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.garnoza.app.network.HttpRequestWrapper;
import com.garnoza.app.utils.AppConfigs;

import org.json.JSONObject;

/** The app's own banner from the data's "custom_banner": its image, a tap opens its link. */
public class CustomBanner {
    public CustomBanner(Activity activity, ImageView bannerView) {
        JSONObject banner = AppConfigs.APP_DATA.optJSONObject("custom_banner");
        if (banner == null) {
            // GONE frees the banner's space, and no click handler is set.
            bannerView.setVisibility(View.GONE);
            return;
        }
        // The image arrives from a background thread; on failure the view stays as it was.
        HttpRequestWrapper.LoadImageFromURL(activity, banner.optString("image"), bannerView);
        bannerView.setOnClickListener(view -> activity.startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(banner.optString("link")))));
    }
}
