/*
 * Exercises the services and receivers that keep AppLockerRemoteService alive. Starting the lock
 * service should start DaService, the job service and KeepLiveManager's InnerService, show
 * foreground notifications on channels that exist, and add one sync account. Screen broadcasts
 * open and close KeepLiveActivity, and the scheduler loop leaves NotificationMonitor enabled.
 * After the lock service is destroyed, its alarm and call listener are gone, and DaService's
 * check, the job and a sync run through the adapter's binder each start it again. All phases read
 * one started-service queue, so it is drained between them.
 */
package applock.app.lock.photos.locker.privacy.protector.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import applock.app.lock.photos.locker.privacy.protector.activity.KeepLiveActivity;
import applock.app.lock.photos.locker.privacy.protector.manager.AppLockScheduler;
import applock.app.lock.photos.locker.privacy.protector.manager.KeepLiveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Drains the application's started-service queue; each call to getNextStartedService consumes
     * one intent. The TreeSet collapses repeats and sorts the short names, so equality checks and
     * failure messages do not depend on start order.
     */
    private Set<String> startedServices() {
        Set<String> out = new TreeSet<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            out.add(i.getComponent().getShortClassName());
        }
        return out;
    }

    private void broadcast(String action) {
        // sendBroadcast only queues delivery on the main looper; idling it runs the receivers
        // before the caller asserts.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockServiceStartsItsKeepAlivePartsAndTheyRestartItWhenGone() throws Exception {
        ServiceController<AppLockerRemoteService> lockService =
                Robolectric.buildService(AppLockerRemoteService.class).create().startCommand(0, 1);
        // KeepLiveManager: DaService started and bound, the job service, the foreground start, the sync account
        Set<String> started = startedServices();
        assertTrue(started.toString(), started.containsAll(new TreeSet<>(java.util.Arrays.asList(
                ".service.DaService", ".service.KeepLiveJobService", ".manager.KeepLiveManager$InnerService"))));
        // The lock service itself is in the foreground with notification id 100.
        assertEquals(100, shadowOf(lockService.get()).getLastForegroundNotificationId());
        // the foreground notification (also InnerService's) has a small icon and a channel that exists
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // InnerService is built and created here, so its own onCreate notification is the one
        // checked alongside the lock service's.
        for (Service s : new Service[] {lockService.get(), Robolectric.buildService(KeepLiveManager.InnerService.class).create().get()}) {
            Notification shown = shadowOf(s).getLastForegroundNotification();
            assertNotNull(shown.getSmallIcon());
            // getNotificationChannel returns null for a channel that was never created, so this
            // catches a notification posted to a missing channel.
            assertNotNull(notifications.getNotificationChannel(shown.getChannelId()));
        }
        // Exactly one account of the app's account type must exist after the start; the sync at
        // the end reuses it.
        Account[] accounts = AccountManager.get(app).getAccountsByType("applock.app.lock.photos.locker.privacy.protector.account");
        assertEquals(1, accounts.length);
        assertNotNull(Robolectric.buildService(AuthenticationService.class).create().get()
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));

        // screen off shows the 1-px KeepLiveActivity, screen on closes it
        broadcast(Intent.ACTION_SCREEN_OFF);
        Intent keepLive = shadowOf(app).getNextStartedActivity();
        assertEquals(KeepLiveActivity.class.getName(), keepLive.getComponent().getClassName());
        // Running setup on the started intent takes the activity through create and resume, so it
        // is live when the screen-on broadcast arrives.
        KeepLiveActivity shown = Robolectric.buildActivity(KeepLiveActivity.class, keepLive).setup().get();
        broadcast(Intent.ACTION_SCREEN_ON);
        assertTrue(shown.isFinishing());

        // AppLockScheduler's loop re-toggles NotificationMonitor while notification access is on
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitor.class).flattenToString());
        broadcast("app_lock_loop");
        // The loop's work runs on the scheduler's private executor. Shutting it down and awaiting
        // termination lets the queued loop tasks finish before the component state is read.
        Field executor = AppLockScheduler.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ExecutorService pool = (ExecutorService) executor.get(AppLockScheduler.getInstance(app));
        pool.shutdown();
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
        // After the loop has re-toggled it, the listener component ends in the explicitly enabled
        // state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, NotificationMonitor.class)));
        lockService.destroy();
        // Discards services started during start-up and teardown, so the later equality checks see
        // only the starts they cause.
        startedServices();
        // once gone, its loop alarm is cancelled and a call no longer reaches its listener
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        final List<String> calls = new ArrayList<>();
        // A local-broadcast receiver that records each "app_lock_coming_call" action. It stays
        // empty if the ringing state below reaches no listener of the destroyed service.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                calls.add(intent.getAction());
            }
        }, new IntentFilter("app_lock_coming_call"));
        // The ringing state is set on the TelephonyManager that the lock service's context
        // returns, and idling lets any registered listener run.
        shadowOf((TelephonyManager) lockService.get().getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.<String>emptyList(), calls);

        // with the lock service gone: DaService's alarm check, the job and the sync each start it again
        Robolectric.buildService(DaService.class).create();
        // Creating DaService schedules an alarm, which the destroyed lock service had left empty.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // The "action_check" broadcast runs DaService's check, which starts the missing lock
        // service and nothing else.
        broadcast("action_check");
        assertEquals(Collections.singleton(".service.AppLockerRemoteService"), startedServices());

        ActivityManager.RunningServiceInfo self = new ActivityManager.RunningServiceInfo();
        self.service = new ComponentName(app, KeepLiveJobService.class);
        // The running-service list holds only KeepLiveJobService, so AppLockerRemoteService is
        // absent when the job looks.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(self));
        // The job is driven directly with null parameters instead of through JobScheduler.
        Robolectric.buildService(KeepLiveJobService.class).create().get().onStartJob(null);
        // Afterwards a pending job with id 66 is left in the scheduler.
        assertEquals(66, ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0).getId());
        assertEquals(Collections.singleton(".service.AppLockerRemoteService"), startedServices());

        // the system's sync manager runs a sync through the adapter's binder; it reaches onPerformSync only when a provider answers for the authority
        IBinder syncAdapter = Robolectric.buildService(KeepLiveManager.SyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"));
        final CountDownLatch finished = new CountDownLatch(1);
        // Binder calls now appear to come from uid 1000, the system uid that the sync manager runs
        // under.
        ShadowBinder.setCallingUid(1000);
        // startSync returns at once and the sync runs on the adapter's own thread, so the latch
        // counted down in onFinished marks its end. The authority is the app's package name, and
        // the account is the one created at start-up.
        ISyncAdapter.Stub.asInterface(syncAdapter).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        }, "applock.app.lock.photos.locker.privacy.protector", accounts[0], new Bundle());
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(Collections.singleton(".service.AppLockerRemoteService"), startedServices());
    }
}
