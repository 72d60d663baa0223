package applock.app.lock.photos.locker.privacy.protector.module.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScreenLockDbHelper extends SQLiteOpenHelper {
    private static final String TAG = ScreenLockDbHelper.class.getSimpleName();
    /**
     * Only the codes listed here get a table in onCreate.
     */
    private int[] tableTypes = {1, 2, 3};

    public ScreenLockDbHelper(Context context, String str, SQLiteDatabase.CursorFactory cursorFactory, int i2) {
        super(context, str, cursorFactory, i2);
    }

    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        for (int i2 = 0; i2 < this.tableTypes.length; i2++) {
            DatabaseTable dao = DaoFactory.getInstance().getDao(this.tableTypes[i2]);
            // Each table is created on its own. A failure is only logged, and the remaining tables
            // are still created.
            try {
                dao.createTable(sQLiteDatabase);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i2, int i3) {
    }
}
