// Stand-in for the stats SDK's com.stats.sync.client.SyncClient: install and channel attribution sync
// to its server; records and sends nothing.
package com.stats.sync.client;

import android.content.Context;

public class SyncClient {

    private static SyncClient instance;

    private SyncClient() {
    }

    public static synchronized SyncClient getInstance(Context context) {
        if (instance == null) {
            instance = new SyncClient();
        }
        return instance;
    }

    public void setInstallTime(long installTime) {
    }

    public void setChannel(String channel) {
    }

    public void setSubChannel(String subChannel) {
    }

    public void setFirstSyncServerTime(long time) {
    }

    public void start() {
    }
}
