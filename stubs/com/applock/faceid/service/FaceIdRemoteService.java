// Device stand-in for the face-ID companion app (package com.applock.faceid), a separate program that
// looks for the owner's face with the camera: it can't be had here, so this service plays its part. It
// serves the app's face AIDL (com.faceid.aidl.IFaceIdService) and, when asked to recognise, reports a
// face the way the companion does: it binds the app's AppLockerRemoteService, calls
// IRemoteService.postRemoteEvent() (the app posts its face-unlocked event) and unbinds. There is no camera:
// a face is recognised only while a run "presents" one with setFacePresent(true) (default false: nothing
// is reported and the app's own timeout falls back to the PIN or pattern). isFaceIdEnabled() answers
// whether face unlock was set up in the companion (its SplashActivity stand-in does that step).
package com.applock.faceid.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.aidl.remote.IRemoteService;
import com.faceid.aidl.IFaceIdService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FaceIdRemoteService extends Service {

    /** The app's service that takes the companion's report. */
    public static final ComponentName APP_REMOTE_SERVICE = new ComponentName(
            "applock.app.lock.photos.locker.privacy.protector",
            "applock.app.lock.photos.locker.privacy.protector.service.AppLockerRemoteService");

    /** The companion's own preferences, which keep whether face unlock is set up. */
    private static final String PREFS = "com.applock.faceid";
    private static final String KEY_SET_UP = "face_unlock_set_up";

    /** Whether a face is in front of the camera. */
    private static volatile boolean sFacePresent = false;
    /** Services with a recognition under way, so that a face presented during a scan is seen. */
    private static final Set<FaceIdRemoteService> sScanning = new HashSet<>();

    /** A recognition was asked for and has neither succeeded nor been stopped. */
    private boolean scanning;
    /** Bound (or binding) to the app's AppLockerRemoteService to report the face. */
    private boolean reporting;

    /** The companion's set-up step: face unlock is switched on. */
    public static void setUp(Context context) {
        context.getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY_SET_UP, true).commit();
    }

    /** Puts a face in front of the camera (true) or takes it away (false). */
    public static void setFacePresent(boolean present) {
        sFacePresent = present;
        if (present) {
            List<FaceIdRemoteService> services;
            synchronized (sScanning) {
                services = new ArrayList<>(sScanning);
            }
            for (FaceIdRemoteService service : services) {
                service.recognise();
            }
        }
    }

    private final IFaceIdService.Stub binder = new IFaceIdService.Stub() {
        @Override
        public boolean isFaceIdEnabled() {
            // A face is enrolled and face unlock is switched on in the companion.
            return getSharedPreferences(PREFS, MODE_PRIVATE).getBoolean(KEY_SET_UP, false);
        }

        @Override
        public void startRecognition() {
            startScan();
        }

        @Override
        public void stopRecognition() {
            stopScan();
        }
    };

    private final ServiceConnection reportConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            boolean recognised;
            synchronized (FaceIdRemoteService.this) {
                // Stopped meanwhile: the binding is already released.
                if (!reporting) {
                    return;
                }
                recognised = scanning;
                scanning = false;
            }
            synchronized (sScanning) {
                sScanning.remove(FaceIdRemoteService.this);
            }
            IRemoteService remote = IRemoteService.Stub.asInterface(service);
            if (recognised && remote != null) {
                try {
                    remote.postRemoteEvent();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            endReport();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopScan();
        super.onDestroy();
    }

    private void startScan() {
        synchronized (this) {
            scanning = true;
        }
        synchronized (sScanning) {
            sScanning.add(this);
        }
        recognise();
    }

    private void stopScan() {
        synchronized (this) {
            scanning = false;
        }
        synchronized (sScanning) {
            sScanning.remove(this);
        }
        endReport();
    }

    /** Sees the presented face during a scan and reports it to the app. */
    private void recognise() {
        synchronized (this) {
            if (!scanning || reporting || !sFacePresent) {
                return;
            }
            reporting = true;
        }
        boolean bound;
        try {
            Intent intent = new Intent();
            intent.setComponent(APP_REMOTE_SERVICE);
            bound = bindService(intent, reportConnection, BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            endReport();
        }
    }

    private void endReport() {
        synchronized (this) {
            if (!reporting) {
                return;
            }
            reporting = false;
        }
        try {
            unbindService(reportConnection);
        } catch (IllegalArgumentException e) {
            // Not bound (the bind failed).
        }
    }
}
