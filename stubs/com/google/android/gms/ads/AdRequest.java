package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads, which is not served here: only the members the app calls.
 * Every load answers "no fill" unless a test's own call sets TEST_FILL.
 */
public class AdRequest {
    public static boolean TEST_FILL = false;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
