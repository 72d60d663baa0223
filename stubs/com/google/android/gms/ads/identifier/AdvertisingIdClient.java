// Stand-in for Google Play services' com.google.android.gms.ads.identifier.AdvertisingIdClient: reads
// the advertising id. There are no Play services here, so the id is never available.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    private AdvertisingIdClient() {
    }

    /** Always throws: the advertising id service is not available. */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Advertising id service not available");
    }

    /** The advertising id and the user's limit-ad-tracking choice. */
    public static final class Info {

        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
