/*
 * Gives every DAO one shared SQLiteOpenHelper, fetched once when the class loads, so
 * AppDatabase.init must already have run before any DAO is created.
 */
package applock.app.lock.photos.locker.privacy.protector.module.database;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseDao<E> implements DatabaseTable<E> {


    private static int instanceCount = 0;

    private static Set<BaseDao> instances = new HashSet<>();

    protected static final SQLiteOpenHelper dbHelper;

    static {
        dbHelper = AppDatabase.getInstance().getHelper();
    }

}
