/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd: no ad ever loads, so every load is
 * reported to the listener as failed and there is never anything to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    /** Code reported for every load: no ad was available. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL,
                    "No ad is served by this stand-in for the ads library."));
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
