/*
 * Defines only the table_trusted_wifi schema: an autoincrement _id, an SSID, near and away mode
 * text, and an on flag.
 */
package applock.app.lock.photos.locker.privacy.protector.module.database;

import android.database.sqlite.SQLiteDatabase;

public class TrustedWifiDao extends BaseDao {
    public void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE table_trusted_wifi (_id INTEGER PRIMARY KEY AUTOINCREMENT, _ssid TEXT , _mode_near TEXT NOT NULL, _mode_away TEXT NOT NULL, _on INTEGER)");
    }
}
