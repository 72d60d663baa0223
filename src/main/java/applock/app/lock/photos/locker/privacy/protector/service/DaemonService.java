/*
 * Service that refuses binding by returning null from onBind and otherwise keeps the Service
 * defaults.
 */
package applock.app.lock.photos.locker.privacy.protector.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DaemonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
