/*
 * Screen with an on/off switch for hiding notifications, above a list of the locked apps.
 * setUpViews builds the list and starts loadRunnable on a worker thread, and ActivityHandler takes
 * its result on the main thread and fills appList. The switch value lives under the local-state
 * prefs key "hide_notification_switch". Each change or forced reset is stored and announced with a
 * NotificationSwitchEvent. Without notification listener access the switch cannot be turned on: a
 * tap opens system settings and a guide screen and sets permissionRequested. onEventMainThread can
 * then relaunch this screen, and onResume turns hiding on once access is present.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.adapter.MessageProtectionAdapter;
import applock.app.lock.photos.locker.privacy.protector.data.NotificationAccessEvent;
import applock.app.lock.photos.locker.privacy.protector.data.NotificationSwitchEvent;
import applock.app.lock.photos.locker.privacy.protector.manager.AppListManager;
import applock.app.lock.photos.locker.privacy.protector.bean.AppInfoItem;
import applock.app.lock.photos.locker.privacy.protector.util.AppUtils;
import applock.app.lock.photos.locker.privacy.protector.util.PermissionHelper;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.view.RecyclerViewNoBugLinearLayoutManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MessageProtectionActivity extends BaseDataActivity implements View.OnClickListener {

    private RecyclerView appListView;
    /**
     * Listener access as found at the last check, refreshed by loadRunnable and onResume; onClick
     * reads it to choose between opening settings and toggling.
     */
    private boolean hasNotificationAccess;
    /**
     * In-memory copy of the stored "hide_notification_switch" value; onClick flips it and writes
     * it back.
     */
    private boolean hideNotificationEnabled;

    /**
     * True between onResume and onPause; onEventMainThread relaunches the screen only while this
     * is false.
     */
    private boolean resumed;
    /**
     * Shown over the list while hiding is off, and gone while it is on.
     */
    private View maskView;
    private View grantView;
    private View guideView;
    private View backView;
    private View loadingView;
    private ImageView switchView;
    /**
     * Built on the main thread in setUpViews, so messages the loader thread sends through it run
     * on the main thread.
     */
    private ActivityHandler loadHandler;
    /**
     * The adapter was built on this exact list, so it is only cleared and refilled in place, never
     * replaced.
     */
    private ArrayList<AppInfoItem> appList;
    /**
     * Locked package names fetched on each resume and handed to the adapter separately from
     * appList.
     */
    private ArrayList<String> lockedPackages;
    private MessageProtectionAdapter adapter;

    private void setUpViews() {

        grantView = findViewById(R.id.cv_grant);
        guideView = findViewById(R.id.ll_guide);
        backView = findViewById(R.id.ll_back);
        loadingView = findViewById(R.id.loading);
        maskView = findViewById(R.id.v_mask);

        appListView = (RecyclerView) findViewById(R.id.rv);
        switchView = (ImageView) findViewById(R.id.iv_switch);
        switchView.setOnClickListener(this);
        backView.setOnClickListener(this);
        grantView.setOnClickListener(this);

        // Must exist before the loader thread starts below, because the thread reports its result
        // through it.
        loadHandler = new ActivityHandler(this);
        appList = new ArrayList<>();
        adapter = new MessageProtectionAdapter(this, appList);
        appListView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        appListView.setAdapter(adapter);

        // The spinner stays up and the list stays hidden until message 1 is handled.
        loadingView.setVisibility(View.VISIBLE);
        appListView.setVisibility(View.GONE);

        // The launcher lookup runs off the main thread; until it reports back, appList is empty.
        new Thread(loadRunnable).start();
    }

    /**
     * Runs off the main thread. It reads the access state and the stored switch and reconciles
     * them. It then hands launcher items for the locked packages back to the main thread, which
     * puts them in appList.
     */
    private Runnable loadRunnable = new Runnable() {
        public void run() {
            // A closing screen skips the whole load, so no message is sent.
            if (isFinishing()) return;

            hasNotificationAccess = PermissionHelper.isNotificationListenerEnabled(
                    MessageProtectionActivity.this);
            hideNotificationEnabled = SharedPrefsHelper.getLocalStatePrefs(
                    MessageProtectionActivity.this).getBoolean(
                    "hide_notification_switch", false);

            // Stored switch on but access missing: the switch and the "locker_setting_locked_apps"
            // string are both reset and listeners are told. For example, stored true with access
            // false leaves the pref false and the locked-apps string empty.
            if (!hasNotificationAccess && hideNotificationEnabled) {
                hideNotificationEnabled = false;
                SharedPrefsHelper.getLocalStatePrefs(MessageProtectionActivity.this).edit()
                        .putBoolean("hide_notification_switch", hideNotificationEnabled).apply();
                SharedPrefsHelper.getLocalStatePrefs(MessageProtectionActivity.this).edit()
                        .putString("locker_setting_locked_apps", "").apply();
                EventBus.getDefault().post(new NotificationSwitchEvent());
            }

            ArrayList<String> lockList = AppUtils.getLockedApps(MessageProtectionActivity.this);
            AppListManager appListManager = new AppListManager(MessageProtectionActivity.this);
            final List<AppInfoItem> lockedApps = appListManager.getLauncherItems(lockList);

            // Views, and appList that the adapter and onResume read, may only be touched on the
            // main thread. loadHandler was created there in setUpViews, so the result is reported
            // through it.
            loadHandler.obtainMessage(1, lockedApps).sendToTarget();
        }
    };

    /**
     * Static and holding only a weak reference, so a queued message does not keep a destroyed
     * activity reachable; a collected or finishing activity turns the message into a no-op.
     */
    public static class ActivityHandler extends Handler {
        private WeakReference<MessageProtectionActivity> activityRef;

        public ActivityHandler(MessageProtectionActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final MessageProtectionActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;

            // Code 1, sent only by loadRunnable, carries a List<AppInfoItem> in obj.
            if (1 == msg.what) {
                // Cleared before addAll so a repeated load replaces rows instead of appending
                // duplicates.
                activity.appList.clear();
                activity.appList.addAll((List<AppInfoItem>) msg.obj);
                activity.loadingView.setVisibility(View.GONE);
                activity.appListView.setVisibility(View.VISIBLE);
                activity.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Unticks every row that has a package name, redraws the list and empties the stored
     * "locker_setting_locked_apps" string. Rows without a package name are left untouched.
     */
    private void clearLockedApps() {
        for (AppInfoItem dataItem : appList) {
            if (dataItem.hasPackageName()) {
                if (dataItem.selected) {
                    dataItem.selected = false;
                }
            }
        }
        adapter.notifyDataSetChanged();
        SharedPrefsHelper.getLocalStatePrefs(this).edit().putString(
                "locker_setting_locked_apps", "").apply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                this.finish();
                break;
            case R.id.iv_switch:
                // Without access the switch does not toggle; the user is sent to listener settings
                // instead.
                if (!hasNotificationAccess) {
                    PermissionHelper.openNotificationListenerSettings(this);
                    // Lets onResume turn hiding on, and onEventMainThread bring this screen back,
                    // once access is granted.
                    permissionRequested = true;
                    // The guide screen opens 500 ms after settings are requested, through a
                    // PendingIntent with request code 7 and FLAG_UPDATE_CURRENT, so repeated taps
                    // reuse and update the same pending intent.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Intent intent = new Intent(MessageProtectionActivity.this,
                                        NotifitionPermissionGuideActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PendingIntent pi = PendingIntent.getActivity(MessageProtectionActivity.this, 7,
                                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                pi.send();
                            } catch (PendingIntent.CanceledException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 500);
                } else {
                    // Turning off also clears the selection through clearLockedApps; turning on
                    // changes only the switch image and mask.
                    if (hideNotificationEnabled) {
                        hideNotificationEnabled = false;
                        clearLockedApps();
                        switchView.setImageResource(R.drawable.ic_switch_off);
                        maskView.setVisibility(View.VISIBLE);
                    } else {
                        hideNotificationEnabled = true;
                        switchView.setImageResource(R.drawable.ic_switch_on);
                        maskView.setVisibility(View.GONE);
                    }
                    SharedPrefsHelper.getLocalStatePrefs(this).edit().putBoolean(
                            "hide_notification_switch", hideNotificationEnabled).apply();
                    EventBus.getDefault().post(new NotificationSwitchEvent());
                }
                break;
            // Follows the same settings-and-guide path as the switch when access is missing; with
            // access the tap only hides the guide card.
            case R.id.cv_grant:
                if (!hasNotificationAccess) {
                    PermissionHelper.openNotificationListenerSettings(this);
                    permissionRequested = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Intent intent = new Intent(MessageProtectionActivity.this,
                                        NotifitionPermissionGuideActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PendingIntent pi = PendingIntent.getActivity(MessageProtectionActivity.this, 7,
                                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                pi.send();
                            } catch (PendingIntent.CanceledException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 500);
                } else {
                    guideView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_protection);
        setUpViews();
        // Registered here and unregistered in onDestroy, so NotificationAccessEvent is received
        // while the activity exists, even when paused.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * EventBus delivers this on the main thread. It does something only if the user was sent to
     * settings and this screen is not in front. Then it relaunches this activity through a
     * PendingIntent with request code 6 and FLAG_ACTIVITY_NEW_TASK, and any send failure is
     * ignored.
     */
    public void onEventMainThread(NotificationAccessEvent event) {
        if (permissionRequested && !resumed) {
            Intent i = new Intent(this, MessageProtectionActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pi = PendingIntent.getActivity(this, 6, i, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                pi.send();
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Set when the user is sent to the listener settings. onResume uses it to turn hiding on once
     * access is granted, then clears it.
     */
    private boolean permissionRequested;

    /**
     * Access and the stored switch are read again on every resume, since either may have changed
     * in system settings meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        hasNotificationAccess = PermissionHelper.isNotificationListenerEnabled(this);
        hideNotificationEnabled = SharedPrefsHelper.getLocalStatePrefs(
                this).getBoolean("hide_notification_switch", false);

        // Access gone while hiding was on: the switch, the stored list and the row selection are
        // cleared, and listeners are told.
        if (!hasNotificationAccess) {
            if (hideNotificationEnabled) {
                hideNotificationEnabled = false;
                SharedPrefsHelper.getLocalStatePrefs(
                        this).edit().putBoolean("hide_notification_switch", hideNotificationEnabled).apply();

                clearLockedApps();
                EventBus.getDefault().post(new NotificationSwitchEvent());
            }
        } else {
            // First resume after a settings trip with access now granted switches hiding on by
            // itself.
            if (permissionRequested && !hideNotificationEnabled) {
                hideNotificationEnabled = true;
                SharedPrefsHelper.getLocalStatePrefs(
                        this).edit().putBoolean("hide_notification_switch", hideNotificationEnabled).apply();
                EventBus.getDefault().post(new NotificationSwitchEvent());
            }
            // handled: a later resume leaves the switch as the user set it
            permissionRequested = false;
        }

        // The switch image and mask follow the final value, whichever branch above set it.
        if (hideNotificationEnabled) {
            switchView.setImageResource(R.drawable.ic_switch_on);
            maskView.setVisibility(View.GONE);
        } else {
            switchView.setImageResource(R.drawable.ic_switch_off);
            maskView.setVisibility(View.VISIBLE);
        }

        lockedPackages = (ArrayList<String>) AppListManager.getLockedPackages(this);
        adapter.setNotifiedApps(lockedPackages);

        // The guide card is visible exactly while access is missing.
        if (hasNotificationAccess) {
            guideView.setVisibility(View.GONE);
        } else {
            guideView.setVisibility(View.VISIBLE);
        }
    }
}
