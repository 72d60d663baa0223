// Stand-in for AdMob's com.google.android.gms.ads.MobileAds: SDK start-up; does nothing here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
