package com.garnoza.app.network;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class HttpRequestWrapper {
    /** Loads the image off the main thread; on any failure the view keeps what it shows. */
    public static void LoadImageFromURL(Activity activity, String url, ImageView imageView) {
        new Thread(() -> {
            try (InputStream stream = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                if (bitmap != null) activity.runOnUiThread(() -> imageView.setImageBitmap(bitmap));
            } catch (Exception e) {
            }
        }).start();
    }
}
