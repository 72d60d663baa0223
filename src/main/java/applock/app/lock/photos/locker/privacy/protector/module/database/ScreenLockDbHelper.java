/*
 * Opens screen_lock.db. When the file is first created, it asks DaoFactory for the DAO of each
 * type in tableTypes and runs that DAO's createTable. A table that fails is logged and skipped, so
 * the rest are still created.
 */
package applock.app.lock.photos.locker.privacy.protector.module.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScreenLockDbHelper extends SQLiteOpenHelper {
    private static final String TAG = ScreenLockDbHelper.class.getSimpleName();
    /**
     * 1, 2 and 3 are download_wallpaper, liked_wallpaper and table_lock_mode.
     */
    private int[] tableTypes = {1, 2, 3};

    public ScreenLockDbHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }

    public void onCreate(SQLiteDatabase db) {
        for (int i = 0; i < this.tableTypes.length; i++) {
            DatabaseTable dao = DaoFactory.getInstance().getDao(this.tableTypes[i]);
            try {
                dao.createTable(db);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
