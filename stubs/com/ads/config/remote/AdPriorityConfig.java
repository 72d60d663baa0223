// Stand-in for the remote ad-config SDK's com.ads.config.remote.AdPriorityConfig: the ad networks to
// try for a placement, in order. No remote config here: the list is empty, so callers use their default.
package com.ads.config.remote;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdPriorityConfig {

    private static AdPriorityConfig instance;

    private AdPriorityConfig() {
    }

    public static synchronized AdPriorityConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AdPriorityConfig();
        }
        return instance;
    }

    public List<String> getAdPriority(String placement) {
        return new ArrayList<String>();
    }
}
