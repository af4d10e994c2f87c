/*
 * Stand-in for the Google Mobile Ads SDK's AdListener: ad events with empty default handlers.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
