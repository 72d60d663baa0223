/*
 * Polls the foreground app every 500 ms and decides whether to cover it with a lock, using a lock
 * list from AppListManager, per-package unlock times and a lock strategy kept in preferences. A
 * singleton loads the lock list, unlock times and per-package flags, then starts a Timer. The
 * Timer task reads the top app from usage events, or from running tasks before API 21, skips this
 * app's own screens and listed packages, and compares the result with the last package or class it
 * handled. Its decisions are posted as Message codes to a Handler: 2 shows the overlay lock, 1
 * opens LockActivity through a PendingIntent, 3 dismisses the overlay and 4 shows a long toast.
 * Screen callbacks record a timestamp and restart the timer, while EventBus events record unlock
 * times, set flags or reload the configuration.
 */
package applock.app.lock.photos.locker.privacy.protector.manager;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.activity.FingerprintDriverActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.HomePreferenceSelectActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.KeepLiveActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.LockActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.NewInstallAppRemindActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.NotifitionPermissionGuideActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.SplashActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.UsagePermissionGuideActivity;
import applock.app.lock.photos.locker.privacy.protector.data.LabelHolder;
import applock.app.lock.photos.locker.privacy.protector.data.NamedValue;
import applock.app.lock.photos.locker.privacy.protector.data.TextHolder;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeBean;
import applock.app.lock.photos.locker.privacy.protector.service.AppLockerRemoteService;
import applock.app.lock.photos.locker.privacy.protector.service.DaService;
import applock.app.lock.photos.locker.privacy.protector.util.DeviceCheckUtils;
import applock.app.lock.photos.locker.privacy.protector.util.PermissionHelper;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLockManager {
    /**
     * Shared instance. release clears it, so the next getInstance builds a fresh manager with
     * whatever context is passed at that point.
     */
    private static AppLockManager instance = null;

    private LockModeBean lockMode;//锁列表
    private List<String> lockedPackages;//锁列表
    /**
     * Set while polling is scheduled. startMonitor returns early if it is set, so every restart
     * path cancels it and nulls it first.
     */
    private Timer lockTimer;//计时器

    /**
     * Maps a package name to the millisecond time it was last unlocked. After loadLockTimes it
     * holds only packages in lockedPackages, and needsLock treats a package with no entry as
     * needing a lock.
     */
    private JSONObject lockTimes = null;//保存锁定的应用解锁时间[包名：timeMills]
    /**
     * Maps a package name to a flag. A TextHolder event sets it to true; the next poll that finds
     * the package still unlocked then shows a toast and stores false, so each flag yields one
     * toast.
     */
    private JSONObject dislockStatus = null;//保存重启应用的限制
    private Context context;
    /**
     * Created with Handler's no-argument form, so messages posted from the Timer thread run on the
     * looper of the thread that first called getInstance.
     */
    private LockHandler handler;
    private SharedPreferences settingsPrefs = null;
    private SharedPreferences prefs;
    /**
     * Created on the first message with code 2 and reused after that. release destroys it, and
     * both reset and message 3 call handleUnlock on it.
     */
    private LockScreenManager overlay;

    private FingerprintChecker fingerprintChecker;//取指纹库提供的方法

    /**
     * Read once in initLockState from locker_setting_locker_strategy. Only 0 and 1 have branches.
     * With any other value, needsLock returns false for a package that has a recorded unlock time,
     * and no re-lock toast is shown.
     */
    private int lockStrategy = 0;//是否立即上锁，0熄屏上锁，1延迟上锁
    /**
     * Last foreground package the poll acted on; empty means none yet. The overlay branch skips a
     * tick whose package equals it, and the other branch uses it to avoid re-locking this app and
     * to limit re-lock toasts.
     */
    private String lastPackage = "";
    private String lastClassName = "";
    private boolean screenOff = false;
    private boolean screenOn = !screenOff;
    private ArrayList<String> wallpaperPackages = new ArrayList<>();
    private ArrayList<String> choosePackages = new ArrayList<>();

    /**
     * Returns the shared manager and creates it on the first call. The context given on that call
     * is kept for the life of the instance; later context arguments are ignored.
     */
    public static AppLockManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        instance = new AppLockManager(context);
        return instance;
    }

    /**
     * Order matters here. The handler and both preference stores must exist before initLockState,
     * because reloadLockConfig reads prefs for unlock times and may start the Timer whose task
     * posts to the handler.
     */
    private AppLockManager(Context context) {
        this.context = context;
        this.handler = new LockHandler(this);
        //注册Event接收器
        EventBus.getDefault().register(this);

        //取指纹库提供的方法类
        this.fingerprintChecker = new FingerprintChecker(context.getApplicationContext());
        this.settingsPrefs = SharedPrefsHelper.getLocalSettingPrefs(context);
        this.prefs = SharedPrefsHelper.getLocalStatePrefs(context);

        //更新app锁的状态
        initLockState();//初始化锁题列表

        // The poll also reloads both lists whenever they are empty, so a store that is blank now
        // is picked up once it has been filled.
        this.loadWallpaperPackages();
        this.loadChoosePackages();
    }


    // 重启保活进程
    private void ensureRemoteService(Context context, String remoteServiceName, String daemonServiceName) {
        // Scans at most 50 running services for the two class names and uses only their class
        // names. Every exception is swallowed, so a failure here does not stop the poll that calls
        // this on each tick.
        boolean remoteRunning = false;
        boolean daemonRunning = false;
        try {
            ActivityManager activityService = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List runningServiceList = activityService.getRunningServices(50);
            // An empty service list does nothing at all; no service is started in that case.
            if (runningServiceList.size() > 0) {
                for (int i = 0; i < runningServiceList.size(); i++) {
                    String service = ((ActivityManager.RunningServiceInfo) runningServiceList.get(i))
                            .service.getClassName().toString();
                    if (service.equals(remoteServiceName)) {
                        remoteRunning = true;
                    } else if (service.equals(daemonServiceName)) {
                        daemonRunning = true;
                    }
                }

                // If the remote service is absent it is started. When it is running but the daemon
                // is not, the daemon is handled only when this code runs inside the remote service
                // itself, through refreshKeepLive.
                if (!remoteRunning) {
                    //启动远程保活进程
                    try {
                        Intent intentS = new Intent(context, AppLockerRemoteService.class);
                        // From Android O on, the service is started with startForegroundService;
                        // older versions use a plain startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(intentS);
                        } else {
                            context.startService(intentS);
                        }
                    } catch (Exception e) {
                        //启动服务异常
                    }

                } else if (!daemonRunning && context instanceof AppLockerRemoteService) {
                    ((AppLockerRemoteService) context).refreshKeepLive();
                }
            }
        } catch (Exception e) {
            //ensureRemoteService异常
        }
    }

    /**
     * 保存锁定的应用解锁时间[包名：timeMills]
     */
    private void saveLockTime(String key, long time) {
        // This app's own package is never stored, so recording an unlock of this app leaves
        // lockTimes unchanged.
        if (!context.getPackageName().equals(key)) {
            try {
                lockTimes.put(key, time);
                // The whole map is serialised and written synchronously with commit, so the stored
                // string matches memory right after each save.
                prefs.edit().putString("locker_packages_status", lockTimes
                        .toString()).commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存重启应用的限制
     */
    private void saveDislockState(String key, boolean value) {
        // Follows the same pattern as saveLockTime but with no package filter: the flag is set in
        // memory and the full map is committed.
        try {
            dislockStatus.put(key, value);
            prefs.edit().putString("locker_packages_dislock_status", dislockStatus
                    .toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取当前程序包名（简单）
    private AppLockManager.TopAppInfo getTopAppInfo(Context context) {
        // Empty strings mean the top app could not be found. TopAppInfo turns null names into
        // empty ones, so callers can compare the fields without null checks.
        String pkgName = "";
        String clsName = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //API 21
            try {
                UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                if (usm != null) {
                    long endTime = System.currentTimeMillis();
                    // Only the last 20 seconds are searched. On API 21 and later, an app that came
                    // to the front earlier than that and stayed there yields empty names.
                    long beginTime = endTime - 20000;

                    UsageEvents usageEvents = usm.queryEvents(beginTime, endTime);
                    if (usageEvents != null) {
                        UsageEvents.Event event = new UsageEvents.Event();

                        String packageName;
                        while (usageEvents.hasNextEvent()) {
                            usageEvents.getNextEvent(event);

                            // API 21
                            if (UsageEvents.Event.MOVE_TO_FOREGROUND == event.getEventType()) {
                                // Events arrive in time order, so after the loop both names hold
                                // the latest move-to-foreground in the window. The package and
                                // class always come from the same event.
                                packageName = event.getPackageName();
                                clsName = event.getClassName();
                                pkgName = packageName;
                            }
                        }

                        // If the package is empty the class is cleared as well, so a class name
                        // never comes back without its package.
                        if (TextUtils.isEmpty(pkgName)) {
                            clsName = "";
                            pkgName = "";
                        }
                    } else {
                        // This path runs only when queryEvents returns null. Stats are keyed by
                        // last-used time in a TreeMap, which orders them from oldest to newest.
                        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, beginTime, endTime);
                        if (stats != null) {
                            SortedMap<Long, UsageStats> statsMap = new TreeMap();
                            Iterator<UsageStats> iterator = stats.iterator();

                            while (iterator.hasNext()) {
                                UsageStats usageStats = iterator.next();
                                // Two stats with the same last-used time share one key, so only
                                // the one put later is kept.
                                statsMap.put(usageStats.getLastTimeUsed(), usageStats);
                            }

                            if (!statsMap.isEmpty()) {
                                List strings = Arrays.asList(statsMap.keySet().toArray());

                                // Walks from newest to oldest and stops at the first entry whose
                                // hidden last event is a move to foreground. pkgName is set before
                                // the check, so if no entry matches it ends as the oldest entry's
                                // package. The class name stays empty on this whole path.
                                for (int i = strings.size() - 1; i >= 0; --i) {
                                    UsageStats stat = statsMap.get(strings.get(i));
                                    pkgName = stat.getPackageName();

                                    // Reads a hidden field by reflection. Any failure falls into
                                    // the Throwable catch and leaves whatever pkgName was last
                                    // set.
                                    int event = ((Integer) stat.getClass().getDeclaredField("mLastEvent")
                                            .get(stat)).intValue();
                                    if (UsageEvents.Event.MOVE_TO_FOREGROUND == event) {
                                        pkgName = stat.getPackageName();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                //getTopAppInfo异常
            } catch (Throwable e) {
                //getTopAppInfo异常
            }
        } else {
            // Before API 21, the top task from getRunningTasks(1) gives both names. A null or
            // empty list returns empty names.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
            if (runningTaskInfo != null && runningTaskInfo.size() != 0) {
                String pn = runningTaskInfo.get(0).topActivity.getPackageName();
                String cn = runningTaskInfo.get(0).topActivity.getClassName();
                return new AppLockManager.TopAppInfo(pn, cn);
            } else {
                return new AppLockManager.TopAppInfo("", "");
            }
        }

        return new AppLockManager.TopAppInfo(pkgName, clsName);
    }

    /**
     * 判断app是否需要上锁
     */
    private boolean needsLock(String pkg) {
        // Returns true when the package has no recorded unlock time. Otherwise, strategy 0 locks
        // if the screen time was saved at or after the unlock, and strategy 1 locks once more than
        // five minutes have passed since the unlock.
        boolean needsLock = false;

        //判断是否有解锁时间记录
        if (lockTimes == null || !lockTimes.has(pkg)) {
            return true;
        }

        long lockTime = 0;

        //获取解锁保存的时间
        try {
            // If the stored value cannot be read, lockTime stays 0 and both strategies lock. Any
            // saved screen time is at least 0, and the time elapsed since 0 is far more than five
            // minutes.
            lockTime = lockTimes.getLong(pkg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        switch (this.lockStrategy) {
            case 0: //关屏锁
                // Example: unlocked at 1000 with a screen time saved at 1500 gives 1500 >= 1000,
                // so the app locks. A screen time of 900 predates the unlock and leaves the app
                // open. A missing screen time reads as 0.
                long lastScreenPresentTime = prefs.getLong("locker_last_screen_present_time", 0L);
                needsLock = lastScreenPresentTime >= lockTime;
                break;
            case 1: //定时锁5min
                // Example: 299000 ms since the unlock is within 300000, so there is no lock.
                // 300001 ms exceeds it and locks. The limit itself counts as still unlocked.
                long lockTimeDiff = System.currentTimeMillis() - lockTime;
                needsLock = !(lockTimeDiff <= 300000L);
                break;
        }

        return needsLock;
    }

    //启动指定包名的app
    private void launchApp(String packageName) {
        // Nothing happens for an empty name or for a package that has no launch intent.
        if (!TextUtils.isEmpty(packageName)) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                context.startActivity(launchIntent);
            }
        }
    }

    /**
     * 获取锁策略
     */
    private int getLockStrategy() {
        // Falls back to 0 when the setting has never been stored.
        return SharedPrefsHelper.getLocalSettingPrefs(context).getInt("locker_setting_locker_strategy", 0);
    }

    /**
     * 重新加载已加锁的app信息，更新lockMode和lockedPackages
     */
    private void reloadLockConfig() {
        //获取锁列表
        lockMode = AppListManager.getDefaultLockMode(context);

        //加载已加锁
        lockedPackages = new ArrayList<>();
        // lockedPackages is rebuilt as a new list filled from the lock mode's list, so adding this
        // app's own package below does not change lockMode.
        lockedPackages.addAll(lockMode.lockList);

        //如果引导已完成
        if (SharedPrefsHelper.getLocalStatePrefs(context).getBoolean("locker_stat_guide_complete", false)) {
            //第一次进入实例
            if (SharedPrefsHelper.getLocalStatePrefs(context).getBoolean("first_enter_main_remote", true)) {
                //标记已进入
                SharedPrefsHelper.getLocalStatePrefs(context).edit().putBoolean("first_enter_main_remote", false).apply();
                //把本应用记为上一个前台应用
                lastPackage = context.getPackageName();
            }

            // Once the guide is complete, this app's package is always in the list. On the first
            // such reload it is also made lastPackage, so the overlay branch treats this app as
            // already seen on its first tick.
            if (!lockedPackages.contains(context.getPackageName())) {
                //包名写入到列表
                lockedPackages.add(context.getPackageName());
            }
        }


        //从本地文件中，加载锁定的应用解锁时间
        loadLockTimes();
        //从本地文件中，加载重启应用的限制
        loadDislockStates();


        // Any existing timer is cancelled so that startMonitor, which refuses while one is set,
        // schedules a fresh one. With an empty lock list, polling just stops. The two loads above
        // filter by lockedPackages, so they must run after the list is built.
        if (lockedPackages != null && lockedPackages.size() > 0) {
            if (lockTimer != null) {
                lockTimer.cancel();
                lockTimer = null;
            }

            startMonitor();
        } else if (lockTimer != null) {
            lockTimer.cancel();
            lockTimer = null;
        }

    }

    private void loadLockTimes() {
        // Rebuilds lockTimes from the stored JSON and keeps only packages that are locked now. If
        // parsing fails partway, the entries copied before the error stay.
        String packageState = prefs.getString("locker_packages_status", "");

        //锁定列表的解锁时间
        lockTimes = new JSONObject();
        if (!TextUtils.isEmpty(packageState)) {
            try {
                //将记录的锁时间转换成jsonobject
                JSONObject packageStateCopy = new JSONObject(packageState);
                Iterator keys = packageStateCopy.keys();

                //将记录的锁时间，更新到内存中
                while (keys.hasNext()) {
                    String pkg = (String) keys.next();
                    if (lockedPackages.contains(pkg)) {
                        long saveTime = packageStateCopy.getLong(pkg);
                        lockTimes.put(pkg, saveTime);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds dislockStatus in the same way. Flags of packages that are no longer locked are
     * dropped from memory and disappear from storage at the next saveDislockState.
     */
    private void loadDislockStates() {
        //重启应用的限制
        String dislockStatusStr = prefs.getString("locker_packages_dislock_status", "");

        //重启限制
        dislockStatus = new JSONObject();
        if (!TextUtils.isEmpty(dislockStatusStr)) {
            try {
                JSONObject tmpJson = new JSONObject(dislockStatusStr);
                Iterator keys = tmpJson.keys();

                //将记录的重启限制，更新到内存中
                while (keys.hasNext()) {
                    String name = (String) keys.next();
                    if (lockedPackages.contains(name)) {
                        boolean value = tmpJson.getBoolean(name);
                        dislockStatus.put(name, value);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * 开始轮询前台应用
     */
    private void startMonitor() {
        // Requires locker_setting_enable to be true and no active timer. Callers that want a
        // restart cancel the timer first.
        if (!SharedPrefsHelper.getLocalSettingPrefs(context).getBoolean("locker_setting_enable", false) || lockTimer != null) {
            return;
        }

        lockTimer = new Timer();
        // The task runs at once and then every 500 ms on the Timer's own thread. Its results reach
        // the UI only through handler messages.
        lockTimer.schedule(new TimerTask() {
            public void run() {
                // 启动保活底层
                AppLockManager.this.ensureRemoteService(AppLockManager.this.context, AppLockerRemoteService.className,
                        DaService.className);

                // Without usage access on API 21 and later, the whole tick is skipped, not just
                // the top-app lookup.
                boolean hasUsageAccess = false;
                //API 21 有使用权限->true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    hasUsageAccess = DeviceCheckUtils.hasUsageStatsAccess(AppLockManager.this.context);
                } else {
                    hasUsageAccess = true;
                }

                if (hasUsageAccess) {
                    // Plus mode 1 is stored back as 2 when the fingerprint checker reports
                    // fingerprint as unusable. Only the stored setting changes here.
                    if (1 == SharedPrefsHelper.getLocalSettingPrefs(AppLockManager.this.context)
                            .getInt("locker_setting_plus_mode", 2)
                            && AppLockManager.this.fingerprintChecker != null) {
                        if (!AppLockManager.this.fingerprintChecker
                                .isFingerprintUsable(AppLockManager.this.context)) {
                            AppLockManager.this.settingsPrefs.edit().putInt("locker_setting_plus_mode", 2)
                                    .commit();
                        }

                    }

                    //获取当前程序包名
                    TopAppInfo topAppInfo = AppLockManager.this.getTopAppInfo(AppLockManager.this.context);
                    String packageName = topAppInfo.packageName;
                    String className = topAppInfo.className;
                    // Lists that the constructor left empty are retried on every tick until the
                    // stored JSON yields at least one entry.
                    if (AppLockManager.this.wallpaperPackages.size() == 0) {
                        AppLockManager.this.loadWallpaperPackages();
                    }

                    if (AppLockManager.this.choosePackages.size() == 0) {
                        AppLockManager.this.loadChoosePackages();
                    }

                    // 有无展示弹窗的权限
                    if (PermissionHelper.hasOverlayPermission(AppLockManager.this.context)) {
                        // With overlay permission, each tick is keyed on the package. A new locked
                        // package that needs it gets the overlay lock, and a package not in the
                        // lock list gets the overlay dismissed.
                        boolean isBlankActivity = "com.applock.faceid.activity.BlankActivity"
                                .equals(className); //占位activity
                        boolean isSplash = SplashActivity.class.getName().equals(className);
                        boolean isKeepLiveActivity = KeepLiveActivity.class.getName()
                                .equals(className);
                        boolean isFpLiveActivity = FingerprintDriverActivity.class.getName()
                                .equals(className);
                        boolean isLockActivity = LockActivity.class.getName().equals(className);
                        boolean isNewInstallRemindActivity = NewInstallAppRemindActivity.class
                                .getName().equals(className);
                        boolean isChoosePackage = AppLockManager.this.choosePackages.contains(className);
                        boolean isWallpaperPackage = AppLockManager.this.wallpaperPackages
                                .contains(packageName);
                        boolean isUsagePermissionGuideActivity = UsagePermissionGuideActivity
                                .class.getName().equals(className);
                        boolean isNotifitionPermissionGuideActivity = NotifitionPermissionGuideActivity
                                .class.getName().equals(className);
                        // Skipped here: this app's guide, lock, splash and helper screens, the
                        // named placeholder class, classes in choosePackages, wallpaper packages,
                        // an empty package and the package handled last. choosePackages is matched
                        // against the class name, wallpaperPackages against the package name.
                        // Returning here leaves lastPackage unchanged.
                        if (isUsagePermissionGuideActivity || isNotifitionPermissionGuideActivity
                                || isBlankActivity || isSplash || isChoosePackage || isWallpaperPackage
                                || isKeepLiveActivity || isLockActivity || isFpLiveActivity
                                || isNewInstallRemindActivity || TextUtils.isEmpty(packageName)
                                || packageName.equals(AppLockManager.this.lastPackage)) {
                            return;
                        }

                        // Recorded before the decision, so the same package is not processed again
                        // until another package comes to the front.
                        AppLockManager.this.lastPackage = packageName;
                        AppLockManager.this.lastClassName = className;

                        //判断当前包名是否要加锁
                        if (AppLockManager.this.lockedPackages == null ||
                                !AppLockManager.this.lockedPackages.contains(packageName)) {
                            if (TextUtils.isEmpty(packageName)) {
                                packageName = "";
                            }
                            //未加锁的应用，收起锁屏
                            Message unlockMessage = Message.obtain();
                            // A package outside the lock list sends code 3, which dismisses any
                            // overlay that is showing.
                            unlockMessage.obj = packageName;
                            unlockMessage.what = 3;
                            AppLockManager.this.handler.sendMessage(unlockMessage);
                        } else {
                            //获取目标app是否需要上锁
                            if (AppLockManager.this.needsLock(packageName)) {
                                // Code 2 carries only the package name, and the handler shows the
                                // overlay lock for it.
                                Message lockMessage = Message.obtain();
                                lockMessage.obj = packageName;
                                lockMessage.what = 2;
                                AppLockManager.this.handler.sendMessage(lockMessage);
                            } else {
                                //不需要加锁
                                if (AppLockManager.this.lockStrategy == 0) {
                                    // The app was unlocked recently enough. If a TextHolder event
                                    // flagged this package, a long toast with the strategy-0
                                    // string is shown and the flag is stored back as false. A
                                    // missing entry means no toast, while a read error leaves
                                    // goLock true and the toast is shown.
                                    boolean goLock = true;

                                    try {
                                        if (AppLockManager.this.dislockStatus.has(packageName)) {
                                            goLock = AppLockManager.this.dislockStatus
                                                    .getBoolean(packageName);
                                        } else {
                                            goLock = false;
                                        }
                                    } catch (Exception e1) {
                                        //重锁异常
                                    }

                                    if (goLock) {
                                        Message message = Message.obtain();
                                        message.obj = R.string.app_locker_setting_screen_off;
                                        message.what = 4;
                                        AppLockManager.this.handler.sendMessage(message);
                                        AppLockManager.this.saveDislockState(packageName, false);
                                    }
                                } else if (AppLockManager.this.lockStrategy == 1) {
                                    // Same as the block above, but with the five-minute string for
                                    // strategy 1.
                                    boolean goLock = true;

                                    try {
                                        if (AppLockManager.this.dislockStatus.has(packageName)) {
                                            goLock = AppLockManager.this.dislockStatus.getBoolean(packageName);
                                        } else {
                                            goLock = false;
                                        }
                                    } catch (Exception e) {
                                        //重锁异常
                                    }

                                    if (goLock) {
                                        Message message = Message.obtain();
                                        message.obj = R.string.app_locker_setting_screen_off_for_5min;
                                        message.what = 4;
                                        AppLockManager.this.handler.sendMessage(message);
                                        AppLockManager.this.saveDislockState(packageName, false);
                                    }
                                }
                            }
                        }
                    } else {
                        //无悬浮窗权限
                        boolean isBlankActivity = "com.applock.faceid.activity.BlankActivity".equals(className);
                        // Without overlay permission, each tick is keyed on the class name, and
                        // locking goes through LockActivity with code 1; an unlocked app sends
                        // nothing. The skip list matches the overlay branch except for the
                        // fingerprint screen. An empty class name also skips, so the usage-stats
                        // fallback, which yields no class, never locks here.
                        boolean isKeepLiveActivity = KeepLiveActivity.class.getName().equals(className);
                        boolean isLockActivity = LockActivity.class.getName().equals(className);
                        boolean isSplash = SplashActivity.class.getName().equals(className);
                        boolean isNewInstallRemindActivity = NewInstallAppRemindActivity.class
                                .getName().equals(className);
                        boolean isWallpaperPackage = AppLockManager.this.wallpaperPackages
                                .contains(packageName);
                        boolean isChoosePackage = AppLockManager.this.choosePackages.contains(className);
                        boolean isUsagePermissionGuideActivity = UsagePermissionGuideActivity
                                .class.getName().equals(className);
                        boolean isNotifitionPermissionGuideActivity = NotifitionPermissionGuideActivity
                                .class.getName().equals(className);
                        if (isUsagePermissionGuideActivity || isNotifitionPermissionGuideActivity
                                || isBlankActivity || isChoosePackage || isWallpaperPackage
                                || isKeepLiveActivity || isSplash || isLockActivity
                                || isNewInstallRemindActivity || TextUtils.isEmpty(className) || className
                                .equals(AppLockManager.this.lastClassName)) {
                            return;
                        }

                        //是否需要上锁
                        if (AppLockManager.this.lockedPackages != null &&
                                AppLockManager.this.lockedPackages.contains(packageName)) {
                            // A locked package that needs locking opens LockActivity, unless it is
                            // this app and was already the last package.
                            if (AppLockManager.this.needsLock(packageName)) {
                                //本应用已是上一个前台应用时不再上锁
                                boolean isSelfAgain = AppLockManager.this.context.getPackageName().equals(packageName)
                                        && !TextUtils.isEmpty(AppLockManager.this.lastPackage)
                                        && AppLockManager.this.lastPackage.equals(packageName);

                                if (!isSelfAgain) {
                                    //需要上锁
                                    Message lockMessage = Message.obtain();
                                    // The whole TopAppInfo is sent, but the handler reads only its
                                    // package name.
                                    lockMessage.obj = topAppInfo;
                                    lockMessage.what = 1;
                                    AppLockManager.this.handler.sendMessage(lockMessage);
                                }
                            } else if (!TextUtils.isEmpty(AppLockManager.this.lastPackage) && !AppLockManager.this
                                    .lastPackage.equals(packageName)) {
                                //不需要上锁，解锁策略
                                if (AppLockManager.this.lockStrategy == 0) {
                                    // Reached only when the last package is non-empty and
                                    // different from this one. The flag rules and toasts are the
                                    // same as in the overlay branch.
                                    boolean goLock = true;

                                    try {
                                        if (AppLockManager.this.dislockStatus.has(packageName)) {
                                            goLock = AppLockManager.this.dislockStatus.getBoolean(packageName);
                                        } else {
                                            goLock = false;
                                        }
                                    } catch (Exception e) {
                                        //重锁异常1
                                    }

                                    if (goLock) {
                                        Message message = Message.obtain();
                                        message.obj = R.string.app_locker_setting_screen_off;
                                        message.what = 4;
                                        AppLockManager.this.handler.sendMessage(message);
                                        AppLockManager.this.saveDislockState(packageName, false);
                                    }
                                } else if (AppLockManager.this.lockStrategy == 1) {
                                    boolean goLock = true;

                                    try {
                                        if (AppLockManager.this.dislockStatus.has(packageName)) {
                                            goLock = AppLockManager.this.dislockStatus.getBoolean(packageName);
                                        } else {
                                            goLock = false;
                                        }
                                    } catch (Exception e) {
                                        //重锁异常2
                                    }

                                    if (goLock) {
                                        Message message = Message.obtain();
                                        message.obj = R.string.app_locker_setting_screen_off_for_5min;
                                        message.what = 4;
                                        AppLockManager.this.handler.sendMessage(message);
                                        AppLockManager.this.saveDislockState(packageName, false);
                                    }
                                }
                            }
                        }

                        // Both names are updated after every tick that is not skipped, locked or
                        // not, so the same class is not handled twice in a row. The self-check
                        // above compared against the previous package before this update.
                        AppLockManager.this.lastClassName = className;
                        AppLockManager.this.lastPackage = packageName;
                    }
                }
            }
        }, 0L, 500L);
    }

    //更新app锁的状态
    private void initLockState() {
        //重新加载已加锁的app信息，更新lockMode和lockedPackages
        reloadLockConfig();
        //获取-锁策略
        lockStrategy = getLockStrategy();
    }


    /**
     * Adds each package from the stored JSON array without clearing the list and skips ones
     * already present. A malformed string is only logged, leaving the list unchanged or partly
     * filled.
     */
    private void loadWallpaperPackages() {
        //系统壁纸授权->json
        String wallpaperAuthorize = SharedPrefsHelper.getLocalStatePrefs(context)
                .getString("pkg_change_wallpaper", "");
        if (!TextUtils.isEmpty(wallpaperAuthorize)) {
            try {
                JSONArray packages = new JSONArray(wallpaperAuthorize);

                for (int i = 0; i < packages.length(); ++i) {
                    if (!wallpaperPackages.contains(packages.getString(i))) {
                        wallpaperPackages.add(packages.getString(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same loading rules as loadWallpaperPackages. The entries are later compared with
     * class names, not packages.
     */
    private void loadChoosePackages() {
        String chooseJson = SharedPrefsHelper.getLocalStatePrefs(context).getString("pkg_choose", "");
        if (!TextUtils.isEmpty(chooseJson)) {
            try {
                JSONArray packages = new JSONArray(chooseJson);

                for (int i = 0; i < packages.length(); ++i) {
                    if (!choosePackages.contains(packages.getString(i))) {
                        choosePackages.add(packages.getString(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Tears down in order: fingerprint resources, the EventBus registration, the overlay, then
        // the timer. Errors from the unregister and overlay steps are ignored so the remaining
        // steps still run.
        if (fingerprintChecker != null) {
            fingerprintChecker.release();
        }

        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }

        try {
            if (overlay != null) {
                overlay.destroy();
            }
        } catch (Exception e) {
        }

        // The lock timer stops with this instance, so a re-created manager does not poll beside it.
        if (lockTimer != null) {
            lockTimer.cancel();
            lockTimer = null;
        }
        // After this, getInstance builds a new manager, which reloads its state from preferences.
        instance = null;
    }

    /**
     * Changes which class the no-overlay branch treats as already handled on the next tick.
     */
    public void setLastClassName(String className) {
        this.lastClassName = className;
    }

    public void setScreenOff(boolean screenOff) {
        this.screenOff = screenOff;
    }

    /**
     * 监听器
     */
    public void onScreenOn() {
        // The current time becomes the last screen time, so under strategy 0 every package
        // unlocked before now needs the lock again. The timer restarts only if locking is enabled
        // and the list is not empty; otherwise a running timer is left as it is.
        prefs.edit().putLong("locker_last_screen_present_time", System.currentTimeMillis()).commit();

        if (settingsPrefs.getBoolean("locker_setting_enable", false)
                && lockedPackages != null && lockedPackages.size() > 0) {

            if (lockTimer != null) {
                lockTimer.cancel();
                lockTimer = null;
            }

            startMonitor();
        }
    }

    public void setScreenOn(boolean screenOn) {
        this.screenOn = screenOn;
    }

    public void onScreenOff() {
        // The time is recorded only when isKeyguardLocked reports false.
        if (!DeviceCheckUtils.isKeyguardLocked(context)) {
            // While the keyguard reports locked, nothing is recorded and the timer is not
            // restarted.
            prefs.edit().putLong("locker_last_screen_present_time", System.currentTimeMillis()).commit();
            if (settingsPrefs.getBoolean("locker_setting_enable", false) && lockedPackages != null && lockedPackages.size() > 0) {
                if (lockTimer != null) {
                    lockTimer.cancel();
                    lockTimer = null;
                }

                startMonitor();
            }

        }
    }

    /**
     * Stops polling, dismisses the overlay and clears the last names, so the next poll treats the
     * current app as new. Polling resumes only when a later call such as onScreenOn or
     * reloadLockConfig starts it.
     */
    public void reset() {
        if (lockTimer != null) {
            lockTimer.cancel();
            lockTimer = null;
        }

        if (overlay != null) {
            overlay.handleUnlock();
        }

        lastPackage = "";
        lastClassName = "";
    }

    /**
     * Empty until the poll handles a package, and empty again after reset.
     */
    public String getLastPackage() {
        return lastPackage;
    }

    public boolean isLocked(String packageName) {
        // False when the list has not been built yet.
        return lockedPackages != null && lockedPackages.contains(packageName);
    }

    /**
     * True for a package not seen before that has a launcher activity and was first installed
     * less than a day ago: a new app worth offering to lock. The package is remembered either way.
     */
    public boolean shouldRemind(String packageName) {
        InstalledAppsManager installedApps = InstalledAppsManager.getInstance(context);
        return installedApps.isNewLauncherApp(packageName) && !installedApps.isInstalledOverOneDay(packageName);
    }

    /**
     * Forgets a removed package, so installing it again counts as new.
     */
    public void onPackageRemoved(String packageName) {
        InstalledAppsManager.getInstance(context).removePackage(packageName);
    }

    public void onEventMainThread(HomePreferenceSelectActivity.FirstEnterEvent event) {
        // Reloads the lock list, unlock times, flags and strategy, and restarts polling if the
        // list is not empty.
        initLockState();
    }

    public void onEventMainThread(NamedValue namedValue) {
        String name = namedValue.name;
        // Forgetting the unlock time makes needsLock return true on the next check. The removal
        // stays in memory only until another saveLockTime writes the whole map.
        if (lockTimes.has(name)) {
            lockTimes.remove(name);
        }

        launchApp(name);
    }

    public void onEventMainThread(TextHolder holder) {
        // Marks the package for a one-time re-lock toast on a later poll.
        saveDislockState(holder.text, true);
    }

    public void onEventMainThread(LabelHolder holder) {
        // Stamps the package as unlocked now; saveLockTime ignores this app's own package.
        saveLockTime(holder.label, System.currentTimeMillis());
    }

    /**
     * Holds the top app's names. Null or empty inputs become empty strings, so the fields are
     * never null.
     */
    private class TopAppInfo {
        String packageName = "";
        String className = "";

        public TopAppInfo(String pn, String cn) {
            if (TextUtils.isEmpty(pn)) {
                this.packageName = "";
            } else {
                this.packageName = pn;
            }

            if (TextUtils.isEmpty(cn)) {
                this.className = "";
            } else {
                this.className = cn;
            }
        }
    }

    /**
     * Holds the manager weakly so queued messages do not keep it alive. A message handled after
     * the manager has been collected does nothing.
     */
    private static class LockHandler extends Handler {
        private WeakReference<AppLockManager> ownerRef;

        public LockHandler(AppLockManager manager) {
            this.ownerRef = new WeakReference(manager);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppLockManager manager = this.ownerRef.get();
            if (manager != null) {
                //上锁
                if (msg.what == 2) {
                    String pkg = (String) msg.obj;
                    // The overlay is built on the first lock message and kept on the manager for
                    // reuse.
                    if (manager.overlay == null) {
                        manager.overlay = new LockScreenManager(manager.context);
                    }

                    manager.overlay.showLockScreen(pkg);
                } else if (msg.what == 1){
                    TopAppInfo info = (TopAppInfo) msg.obj;
                    Intent intent = new Intent(manager.context, LockActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("pkg", info.packageName);
                    // Request code 3 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot,
                    // replacing its pkg extra with the latest package each time.
                    PendingIntent pendingIntent = PendingIntent
                            .getActivity(manager.context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                } else if(msg.what == 4){
                    // The object is a string resource id, shown as a long toast.
                    int messageRes = (Integer) msg.obj;
                    ToastUtils.showToastLong(manager.context, messageRes);
                //解锁
                } else if (msg.what == 3) {
                    //未授权弹窗
                    if (!PermissionHelper.hasOverlayPermission(manager.context)){
                        // Dismissal is skipped without overlay permission. The overlay is also
                        // left alone if none has been created yet.
                        return;
                    }

                    if (manager.overlay != null) {
                        manager.overlay.handleUnlock();
                    }
                }
            }
        }
    }
}
