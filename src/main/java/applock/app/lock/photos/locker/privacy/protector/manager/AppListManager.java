/*
 * Builds the app lists shown for locking and reads the selected lock mode from the database.
 * getAppItems and getLauncherItems copy the locked package names. The collect methods then sort
 * installed and launcher apps into locked, important, system and plain entries plus title items,
 * removing each package they file as locked from the copy, and the result is sorted. loadAppItems
 * instead fills the appSet and appList fields from launcher activities and hands the sorted list
 * to a callback. The static lock-mode methods share one rule: the first selected mode wins, and
 * any other selected mode is deselected and saved.
 */
package applock.app.lock.photos.locker.privacy.protector.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.bean.AppInfoItem;
import applock.app.lock.photos.locker.privacy.protector.module.database.DaoFactory;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeBean;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeDao;
import applock.app.lock.photos.locker.privacy.protector.util.AppUtils;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 应用列表管理器
 */
public class AppListManager {

    /**
     * Sorted copy of appSet. It is null until loadAppItems runs, and each call to loadAppItems
     * replaces it.
     */
    private List<AppInfoItem> appList;
    /**
     * Deduplicating store that loadLauncherApps adds into directly, so loadAppItems must create it
     * first.
     */
    private Set<AppInfoItem> appSet;
    /**
     * Taken once in the constructor and used by the launcher passes; collectInstalledApps fetches
     * its own from context.
     */
    private PackageManager packageManager;
    private Context context;

    public AppListManager(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    /**
     * 获取当前（选中的）锁定模式
     */
    public static synchronized LockModeBean getDefaultLockMode(Context context) {
        // Stays null when modes exist but none is selected, which leads to the unsaved placeholder
        // below.
        LockModeBean lockMode = null;

        LockModeDao lockModeDao = (LockModeDao) DaoFactory.getInstance().getDao(3);
        List<LockModeBean> lockModeList = lockModeDao.getAll();
        // An empty table means first use: a selected default mode with an empty lock list is
        // created, inserted and returned, so the placeholder below is not reached.
        if (lockModeList.size() == 0) {
            lockMode = new LockModeBean();
            String defaultModeName = context.getString(R.string.default_mode_name);
            lockMode.modeName = defaultModeName;
            lockMode.isSelected = true;
            lockMode.isDefault = true;
            lockMode.lockList = new ArrayList();

            lockModeDao.insert(lockMode);
        } else {
            // 只保留第一个选中的模式，其余取消选中
            boolean isHasSelect = false;
            // Each extra selected mode is written back with update. For example, if modes A, B and
            // C are all selected, A is returned and B and C are saved as unselected.
            for (LockModeBean lm : lockModeList) {
                if (lm.isSelected) {
                    if (isHasSelect) {
                        lm.isSelected = false;
                        lockModeDao.update(lm);
                    } else {
                        isHasSelect = true;
                        lockMode = lm;
                    }
                }
            }
        }

        // Used when no mode is selected. Id -1 marks it as never stored: it is not inserted, and
        // saveLockMode skips it.
        if (lockMode == null) {
            lockMode = new LockModeBean();
            lockMode.id = -1L;
            lockMode.modeName = "";
            lockMode.isSelected = true;
            lockMode.isDefault = false;
            lockMode.lockList = new ArrayList();
        }

        return lockMode;
    }
    /**
     * Writes the mode back through the DAO unless its id is -1, the placeholder getDefaultLockMode
     * returns when no mode is selected.
     */
    public static synchronized void saveLockMode(LockModeBean lockMode) {
        if (lockMode.id != -1L) {
            LockModeDao lockModeDao = (LockModeDao) DaoFactory.getInstance().getDao(3);
            lockModeDao.update(lockMode);
        }
    }

    /**
     * Adds entries for the system UI package, the first package installer found and the names from
     * getSystemPackages. Names in pkgList become locked entries (type 8, flag true) and are
     * removed from pkgList, so the launcher pass in getAppItems no longer treats them as locked;
     * the others become type 4 entries. Any exception is printed, and the items added so far are
     * kept.
     */
    private void collectInstalledApps(Collection<AppInfoItem> appInfoItems, List<String> pkgList) {
        boolean hasInstallerItem = false;
        boolean hasSysUiItem = false;
        boolean hasSystemItem = false;
        boolean hasLockedItem = false;
        // A fresh list, so the removals below affect only this pass.
        List<String> systemPackages = getSystemPackages();
        try {
            PackageManager pm = this.context.getPackageManager();
            List<ApplicationInfo> installedApps = pm.getInstalledApplications(0);

            for (ApplicationInfo applicationInfo : installedApps) {
                // hasSysUiItem lets the system UI package be listed at most once.
                if (!hasSysUiItem && "com.android.systemui".equals(applicationInfo.packageName)) {
                    if (pkgList.contains("com.android.systemui")) {
                        pkgList.remove("com.android.systemui");
                        appInfoItems.add(new AppInfoItem(this.context.getString(R.string.applist_app_sysui), applicationInfo, 8, true));
                        hasSysUiItem = true;
                        hasLockedItem = true;
                    } else {
                        appInfoItems.add(new AppInfoItem(this.context.getString(R.string.applist_app_sysui), applicationInfo, 4));
                        hasSystemItem = true;
                        hasSysUiItem = true;
                    }
                } else if (!hasInstallerItem && getPackageInstallers().contains(applicationInfo.packageName)) {
                    if (pkgList.contains(applicationInfo.packageName)) {
                        pkgList.remove(applicationInfo.packageName);
                        appInfoItems.add(new AppInfoItem(this.context.getString(R.string.applist_app_pkginstaller), applicationInfo, 8, true));
                        hasInstallerItem = true;
                        hasLockedItem = true;
                    } else {
                        appInfoItems.add(new AppInfoItem(this.context.getString(R.string.applist_app_pkginstaller), applicationInfo, 4));
                        hasInstallerItem = true;
                        hasSystemItem = true;
                    }
                } else if (systemPackages.contains(applicationInfo.packageName)) {
                    // Removing the matched name stops it from matching again.
                    systemPackages.remove(applicationInfo.packageName);
                    if (pkgList.contains(applicationInfo.packageName)) {
                        pkgList.remove(applicationInfo.packageName);
                        appInfoItems.add(new AppInfoItem(applicationInfo.loadLabel(pm).toString(), applicationInfo, 8, true));
                        hasLockedItem = true;
                    } else {
                        appInfoItems.add(new AppInfoItem(applicationInfo.loadLabel(pm).toString(), applicationInfo, 4));
                        hasSystemItem = true;
                    }
                }

                // Title-only items of type 9 (locked_apps) and type 5 (applist_tit_system) are
                // added once a locked or a system entry has been seen.
                if (hasLockedItem) {
                    appInfoItems.add(new AppInfoItem(this.context.getString(R.string.locked_apps), 9));
                }

                if (hasSystemItem) {
                    appInfoItems.add(new AppInfoItem(this.context.getString(R.string.applist_tit_system), 5));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 获取锁定应用列表
     */
    public static synchronized List<String> getLockedPackages(Context context) {
        // Repeats getDefaultLockMode's selection steps, including inserting a default mode into an
        // empty table and deselecting extra selected modes, but returns only the lock list.
        LockModeBean lockModeBean = null;
        LockModeDao lockModeDao = (LockModeDao) DaoFactory.getInstance().getDao(3);
        List<LockModeBean> allList = lockModeDao.getAll();
        if (allList.size() == 0) {
            lockModeBean = new LockModeBean();
            String defaultName = context.getString(R.string.default_mode_name);
            lockModeBean.modeName = defaultName;
            lockModeBean.isSelected = true;
            lockModeBean.isDefault = true;
            lockModeBean.lockList = new ArrayList();

            lockModeDao.insert(lockModeBean);
        } else {
            // 只保留第一个选中的模式，其余取消选中
            boolean hasSelected = false;

            for (LockModeBean bean : allList) {
                if (bean.isSelected) {
                    if (hasSelected) {
                        bean.isSelected = false;
                        lockModeDao.update(bean);
                    } else {
                        hasSelected = true;
                        lockModeBean = bean;
                    }
                }
            }
        }

        // With no selected mode, or with a null lock list, the result is a new empty list.
        // Otherwise the bean's own list object is returned, and changes to it stay unsaved until
        // the mode is updated.
        return lockModeBean != null && lockModeBean.lockList != null ? lockModeBean.lockList : new ArrayList<>();
    }

    /**
     * 加载启动器中的应用
     */
    private void collectLauncherApps(Collection<AppInfoItem> appItems, List<String> pkgList) {
        // Each flag records whether its group got at least one new entry, so only those groups
        // receive title items after the loop.
        boolean hasPhoneItem = false;
        boolean hasAppItem = false;
        boolean hasLockedItem = false;

        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // Every activity answering MAIN with the LAUNCHER category, so a package with several
        // launcher activities appears more than once here.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        List<String> messagingPackages = getMessagingPackages();

        for (ResolveInfo resolveInfo : resolveInfoList) {
            // This app's own launcher entries are skipped.
            if (!context.getPackageName().equals(resolveInfo.activityInfo.packageName)) {

                // Locked is checked first, so a locked messaging app is filed as type 8, not 6.
                if (pkgList.contains(resolveInfo.activityInfo.packageName)) {
                    // The package leaves pkgList only when add returns true, meaning the set held
                    // no equal item; a rejected item sets no flag.
                    if (appItems.add(new AppInfoItem(resolveInfo.loadLabel(packageManager).toString(), resolveInfo.activityInfo, 8, true))) {
                        pkgList.remove(resolveInfo.activityInfo.packageName);
                        hasLockedItem = true;
                    }
                } else if (messagingPackages.contains(resolveInfo.activityInfo.packageName)) {
                    // Priority is the package's index in getMessagingPackages: com.whatsapp gets 0
                    // and com.facebook.katana gets 1.
                    if (appItems.add(new AppInfoItem(resolveInfo.loadLabel(packageManager).toString(), resolveInfo.activityInfo, 6, messagingPackages.indexOf(resolveInfo.activityInfo.packageName), false))) {
                        hasPhoneItem = true;
                    }
                } else {
                    if (appItems.add(new AppInfoItem(resolveInfo.loadLabel(packageManager).toString(), resolveInfo.activityInfo, 1, false))) {
                        hasAppItem = true;
                    }
                }
            }
        }
        // Title items follow: type 9 for locked, 7 for important and 3 for installed, each only if
        // its group got an entry.
        if (hasLockedItem) {
            appItems.add(new AppInfoItem(this.context.getString(R.string.locked_apps), 9));
        }

        if (hasPhoneItem) {
            appItems.add(new AppInfoItem(this.context.getString(R.string.applist_tit_important), 7));
        }

        if (hasAppItem) {
            appItems.add(new AppInfoItem(this.context.getString(R.string.installed_apps), 3));
        }
    }

    /**
     * 加载启动器中的应用，锁定分组使用消息保护标题
     */
    private void collectMessagingApps(Collection<AppInfoItem> appItems, List<String> pkgList) {
        // Same pass as collectLauncherApps, except that the locked group's title uses the
        // message_protection string.
        boolean hasPhoneItem = false;
        boolean hasAppItem = false;
        boolean hasLockedItem = false;

        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        List<String> messagingPackages = getMessagingPackages();

        for (ResolveInfo resolveInfo : resolveInfoList) {
            if (!context.getPackageName().equals(resolveInfo.activityInfo.packageName)) {

                if (pkgList.contains(resolveInfo.activityInfo.packageName)) {
                    if (appItems.add(new AppInfoItem(resolveInfo.loadLabel(packageManager).toString(), resolveInfo.activityInfo, 8, true))) {
                        pkgList.remove(resolveInfo.activityInfo.packageName);
                        hasLockedItem = true;
                    }
                } else if (messagingPackages.contains(resolveInfo.activityInfo.packageName)) {
                    if (appItems.add(new AppInfoItem(resolveInfo.loadLabel(packageManager).toString(), resolveInfo.activityInfo, 6, messagingPackages.indexOf(resolveInfo.activityInfo.packageName), false))) {
                        hasPhoneItem = true;
                    }
                } else {
                    if (appItems.add(new AppInfoItem(resolveInfo.loadLabel(packageManager).toString(), resolveInfo.activityInfo, 1, false))) {
                        hasAppItem = true;
                    }
                }
            }
        }
        if (hasLockedItem) {
            appItems.add(new AppInfoItem(this.context.getString(R.string.message_protection), 9));
        }

        if (hasPhoneItem) {
            appItems.add(new AppInfoItem(this.context.getString(R.string.applist_tit_important), 7));
        }

        if (hasAppItem) {
            appItems.add(new AppInfoItem(this.context.getString(R.string.installed_apps), 3));
        }
    }

    /**
     * Builds appSet from launcher activities without any locked state. Messaging packages are
     * selected, with their list index as priority. Any exception is swallowed, leaving appList as
     * loadAppItems set it.
     */
    private void loadLauncherApps() {
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            List<ResolveInfo> resolveInfoList = this.packageManager.queryIntentActivities(intent, 0);
            List<String> messagingPackages = getMessagingPackages();

            for (ResolveInfo resolveInfo : resolveInfoList) {
                if (!context.getPackageName().equals(resolveInfo.activityInfo.packageName)) {
                    // No locked flag is passed here; selection is set on the item directly below.
                    AppInfoItem appInfoItem = new AppInfoItem(resolveInfo.loadLabel(packageManager).toString(), resolveInfo.activityInfo, 1);
                    if (messagingPackages.contains(appInfoItem.packageName)) {
                        appInfoItem.priority = messagingPackages.indexOf(appInfoItem.packageName);
                        appInfoItem.selected = true;
                    } else {
                        appInfoItem.selected = false;
                    }

                    appSet.add(appInfoItem);
                }
            }

            // The copy keeps the set's iteration order; loadAppItems sorts it afterwards.
            appList = new ArrayList<AppInfoItem>(appSet);
        } catch (Exception e) {
        }
    }

    /**
     * Returns a new list on each call. A name's position is the priority the launcher passes give
     * it, so inserting a name shifts the priority of every name after it.
     */
    public List<String> getMessagingPackages() {
        List<String> messagingPackages = new ArrayList<String>();
        messagingPackages.add("com.whatsapp");
        messagingPackages.add("com.facebook.katana");
        messagingPackages.add("com.facebook.orca");
        messagingPackages.add("jp.naver.line.android");
        messagingPackages.add("com.android.mms");
        messagingPackages.add("com.android.contacts");
        messagingPackages.add("com.sec.android.gallery3d");
        messagingPackages.add("com.instagram.android");
        messagingPackages.add("com.facebook.lite");
        messagingPackages.add("com.android.gallery3d");
        messagingPackages.add("com.google.android.gm");
        messagingPackages.add("com.viber.voip");
        messagingPackages.add("com.imo.android.imoim");
        messagingPackages.add("com.bbm");
        messagingPackages.add("com.tencent.mm");
        messagingPackages.add("com.snapchat.android");
        messagingPackages.add("com.samsung.android.messaging");
        messagingPackages.add("com.zing.zalo");
        messagingPackages.add("com.twitter.android");
        messagingPackages.add("com.kakao.talk");
        messagingPackages.add("com.samsung.android.contacts");
        messagingPackages.add("com.google.android.apps.photos");
        messagingPackages.add("com.vkontakte.android");
        messagingPackages.add("com.facebook.mlite");
        messagingPackages.add("org.telegram.messenger");
        messagingPackages.add("com.yahoo.mobile.client.android.mail");
        messagingPackages.add("com.google.android.apps.messaging");
        messagingPackages.add("com.verizon.messaging.vzmsgs");
        messagingPackages.add("com.motorola.MotGallery2");
        messagingPackages.add("com.google.android.talk");
        messagingPackages.add("com.immomo.momo");
        messagingPackages.add("com.tencent.mobileqq");
        messagingPackages.add("com.tencent.mobileqqi");
        messagingPackages.add("applock.app.lock.photos.locker.privacy.protector");
        messagingPackages.add("com.applock.faceid");
        return messagingPackages;
    }

    /**
     * Copies pkgList so the removals in the collect methods leave the caller's list untouched;
     * null or empty means nothing is locked. The installed pass runs first, so system UI,
     * installer and listed system packages are taken out of the copy before the launcher pass
     * runs. The set is then sorted by AppInfoItem's own ordering.
     */
    public List<AppInfoItem> getAppItems(List<String> pkgList) {
        Set<AppInfoItem> appInfoItems = new HashSet<>();
        List<String> lockPkgList = new ArrayList<>();
        if (pkgList != null && pkgList.size() > 0) {
            lockPkgList.addAll(pkgList);
        }

        collectInstalledApps(appInfoItems, lockPkgList);
        collectLauncherApps(appInfoItems, lockPkgList);

        List<AppInfoItem> itemList = new ArrayList(appInfoItems);
        Collections.sort(itemList);
        return itemList;
    }

    /**
     * Like getAppItems, but runs only the launcher pass with the message protection title, so
     * system UI, installers and the listed system packages appear only through launcher
     * activities.
     */
    public List<AppInfoItem> getLauncherItems(List<String> pkgList) {
        Set<AppInfoItem> appInfoItems = new HashSet<>();
        List<String> lockPkgList = new ArrayList<>();
        if (pkgList != null && pkgList.size() > 0) {
            lockPkgList.addAll(pkgList);
        }

        collectMessagingApps(appInfoItems, lockPkgList);
        List<AppInfoItem> itemList = new ArrayList(appInfoItems);
        Collections.sort(itemList);
        return itemList;
    }

    /**
     * Resets both fields before loadLauncherApps adds into appSet, then sorts. The callback runs
     * on the calling thread before this returns, and a later call builds a new list rather than
     * changing the one handed over.
     */
    public void loadAppItems(final AppListCallback callback) {
        appList = new ArrayList<>();
        appSet = new HashSet<>();
        loadLauncherApps();
        Collections.sort(appList);
        callback.onAppsLoaded(appList);
    }

    /**
     * 获取系统安装器包名列表
     */
    public List<String> getPackageInstallers() {
        // A new list on each call; collectInstalledApps may call this once for every installed app
        // it checks.
        List<String> pkgList = new ArrayList<>();
        pkgList.add("com.android.packageinstaller");
        pkgList.add("com.google.android.packageinstaller");
        return pkgList;
    }

    /**
     * 获取单独列出的系统应用列表
     */
    public List<String> getSystemPackages() {
        // Returned fresh because collectInstalledApps removes names from it as they match.
        List<String> systemAppList = new ArrayList<String>();
        systemAppList.add("com.android.dialer");
        systemAppList.add("com.android.settings");
        return systemAppList;
    }

    @Deprecated
    public List<String> getStoredLockedPackages() {
        // Reads locked package names from the local state preferences, not from the lock-mode
        // table used by getLockedPackages.
        return AppUtils.getLockedAppsFromPrefs(SharedPrefsHelper.getLocalStatePrefs(context));
    }

    public interface AppListCallback {
        void onAppsLoaded(List<AppInfoItem> appList);
    }
}
