/*
 * Stand-in for the Google Mobile Ads SDK's interstitial: no ad server exists here, so a load
 * always succeeds; show plays nothing and uses up the loaded ad, so a show waits for the next load.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public void show() {
        loaded = false;
    }
}
