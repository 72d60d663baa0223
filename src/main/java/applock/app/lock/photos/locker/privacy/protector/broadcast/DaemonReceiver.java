/*
 * Broadcast receiver with an empty onReceive; every broadcast delivered to it is ignored.
 */
package applock.app.lock.photos.locker.privacy.protector.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DaemonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
