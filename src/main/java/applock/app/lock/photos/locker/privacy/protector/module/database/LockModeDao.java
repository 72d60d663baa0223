/*
 * Persists LockModeBean rows in table_lock_mode through BaseDao's shared, locked helper. Booleans
 * are stored as 0 or 1 and the lock list as JSON text, and getAll reverses both on read. insert
 * writes the new row id back into the bean, and update and delete then use it to find the row.
 */
package applock.app.lock.photos.locker.privacy.protector.module.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class LockModeDao extends BaseDao<LockModeBean> {
    public List<LockModeBean> getAll() {
        List<LockModeBean> modes;
        synchronized (dbHelper) {
            modes = new ArrayList();
            Cursor query = dbHelper.getWritableDatabase().query("table_lock_mode", null, null, null, null, null, null, null);
            query.moveToFirst();
            while (!query.isAfterLast()) {
                LockModeBean lockModeBean = new LockModeBean();
                lockModeBean.id = query.getLong(query.getColumnIndex("id"));
                // Only the stored value 1 reads as true; any other number reads as false.
                lockModeBean.isDefault = query.getInt(query.getColumnIndex("type_default")) == 1;
                lockModeBean.isSelected = query.getInt(query.getColumnIndex("type_selected")) == 1;
                lockModeBean.modeName = query.getString(query.getColumnIndex("type_mode_name"));
                // A null or malformed column yields an empty list rather than null.
                lockModeBean.lockList = LockModeBean.fromJson(query.getString(query.getColumnIndex("type_lock_list")));
                modes.add(lockModeBean);
                query.moveToNext();
            }
            query.close();
        }
        return modes;
    }

    public void createTable(SQLiteDatabase db) {
        // id aliases SQLite's row id, so the value that insert returns is the row's id.
        db.execSQL("create table table_lock_mode(id integer primary key not null, type_mode_name text,type_default integer not null,type_selected integer not null, type_lock_list text)");
    }

    /**
     * The bean's current id is not written, so each call adds a new row; lockList must be non-null
     * for toJson.
     */
    public void insert(LockModeBean lockModeBean) {
        synchronized (dbHelper) {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("type_mode_name", lockModeBean.modeName);
            contentValues.put("type_default", Integer.valueOf(lockModeBean.isDefault ? 1 : 0));
            contentValues.put("type_selected", Integer.valueOf(lockModeBean.isSelected ? 1 : 0));
            contentValues.put("type_lock_list", LockModeBean.toJson(lockModeBean.lockList));
            long insert = writableDatabase.insert("table_lock_mode", null, contentValues);
            // insert returns -1 on failure, and the bean then keeps its old id.
            if (insert != -1) {
                lockModeBean.id = insert;
            }
        }
    }

    public void update(LockModeBean lockModeBean) {
        synchronized (dbHelper) {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("type_mode_name", lockModeBean.modeName);
            contentValues.put("type_default", Integer.valueOf(lockModeBean.isDefault ? 1 : 0));
            contentValues.put("type_selected", Integer.valueOf(lockModeBean.isSelected ? 1 : 0));
            contentValues.put("type_lock_list", LockModeBean.toJson(lockModeBean.lockList));
            // Matches rows by id. A bean that never got an id still holds 0, which SQLite's
            // assigned ids, starting at 1, never match.
            writableDatabase.update("table_lock_mode", contentValues, "id = " + lockModeBean.id, null);
        }
    }

    public void delete(LockModeBean lockModeBean) {
        synchronized (dbHelper) {
            dbHelper.getWritableDatabase().delete("table_lock_mode", "id=" + lockModeBean.id, null);
        }
    }
}
