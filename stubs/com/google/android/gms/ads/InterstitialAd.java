// Stand-in for AdMob's com.google.android.gms.ads.InterstitialAd: a full-screen ad. Every load
// answers "no fill" (onAdFailedToLoad(3) posted to the main looper); show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        NoFill.report(adListener);
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
