/*
 * One table's schema step, run by ScreenLockDbHelper.onCreate for a new database.
 */
package applock.app.lock.photos.locker.privacy.protector.module.database;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseTable<E> {
    void createTable(SQLiteDatabase db);
}
