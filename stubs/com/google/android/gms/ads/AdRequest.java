// Stand-in for AdMob's com.google.android.gms.ads.AdRequest: an ad request, carrying nothing.
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code every stand-in load reports: the server had no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
