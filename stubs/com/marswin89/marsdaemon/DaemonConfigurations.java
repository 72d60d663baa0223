// Stand-in for MarsDaemon's com.marswin89.marsdaemon.DaemonConfigurations: the two processes the
// daemon pairs (persistent and assistant) and its listener. Only held here.
package com.marswin89.marsdaemon;

import android.content.Context;

public class DaemonConfigurations {

    public final DaemonConfiguration persistentConfig;
    public final DaemonConfiguration assistantConfig;
    public final DaemonListener listener;

    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration assistantConfig,
                                DaemonListener listener) {
        this.persistentConfig = persistentConfig;
        this.assistantConfig = assistantConfig;
        this.listener = listener;
    }

    /** One process of the pair: its name and the service and receiver that run in it. */
    public static class DaemonConfiguration {

        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }

    public interface DaemonListener {

        void onPersistentStart(Context context);

        void onDaemonAssistantStart(Context context);

        void onWatchDaemonDaed();
    }
}
