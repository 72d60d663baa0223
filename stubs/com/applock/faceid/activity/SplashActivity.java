// Device stand-in for the face-ID companion app's start screen (package com.applock.faceid), where the
// user sets up face unlock; the companion can't be had here, so this activity plays its set-up step. When
// started (the app's unlock-mode screen starts it), it takes face unlock as set up, binds the app's
// AppLockerRemoteService, calls IRemoteService.setFaceIdPlusMode(true), unbinds and finishes. The set-up
// is kept in the companion's preferences, where FaceIdRemoteService.isFaceIdEnabled() reads it.
package com.applock.faceid.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.aidl.remote.IRemoteService;
import com.applock.faceid.service.FaceIdRemoteService;

public class SplashActivity extends Activity {

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                IRemoteService.Stub.asInterface(service).setFaceIdPlusMode(true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            unbindService(connection);
            finish();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FaceIdRemoteService.setUp(this);
        if (!bindService(new Intent().setComponent(FaceIdRemoteService.APP_REMOTE_SERVICE), connection, BIND_AUTO_CREATE)) {
            finish();
        }
    }
}
