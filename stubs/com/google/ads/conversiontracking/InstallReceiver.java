// Stand-in for the AdWords conversion-tracking SDK's com.google.ads.conversiontracking.InstallReceiver:
// takes the forwarded install-referrer broadcast; records and sends nothing.
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
