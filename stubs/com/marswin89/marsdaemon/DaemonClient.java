// Stand-in for MarsDaemon's com.marswin89.marsdaemon.DaemonClient: a native keep-alive daemon that the
// app starts only on API 20-23. It does nothing here.
package com.marswin89.marsdaemon;

import android.content.Context;

public class DaemonClient {

    private final DaemonConfigurations configurations;

    public DaemonClient(DaemonConfigurations configurations) {
        this.configurations = configurations;
    }

    public void onAttachBaseContext(Context base) {
    }
}
