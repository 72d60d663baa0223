// Stand-in helper for the AdMob stand-ins (not an AdMob class): answers every load with "no fill".
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {

    private NoFill() {
    }

    /** Posts onAdFailedToLoad(ERROR_CODE_NO_FILL) to the main looper, as a real load reports it later. */
    static void report(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
