// Stand-in for AdMob's com.google.android.gms.ads.AdListener: the callbacks an ad reports to its owner.
// Every callback does nothing here; the stand-in ads only ever call onAdFailedToLoad.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
