/*
 * Holds the one ScreenLockDbHelper for screen_lock.db, version 1. init must run before
 * getInstance, which returns null until then, and BaseDao reads the helper through it when that
 * class loads.
 */
package applock.app.lock.photos.locker.privacy.protector.module.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class AppDatabase {
    private static AppDatabase instance;
    private String dbName = "screen_lock.db";
    private ScreenLockDbHelper helper;
    private int version = 1;

    private AppDatabase(Context context) {
        this.helper = new ScreenLockDbHelper(context, this.dbName, (SQLiteDatabase.CursorFactory) null, this.version);
    }

    public static AppDatabase getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context);
        }
    }

    public ScreenLockDbHelper getHelper() {
        return this.helper;
    }
}
