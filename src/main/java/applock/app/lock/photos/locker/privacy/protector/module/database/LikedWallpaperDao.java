/*
 * Stores which wallpaper photos are liked in liked_wallpaper, one row per insert, through
 * BaseDao's shared, locked helper. A photo counts as liked while any row holds its photoid, and
 * delete clears all such rows.
 */
package applock.app.lock.photos.locker.privacy.protector.module.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LikedWallpaperDao extends BaseDao<WallPaperLikeBean> {
    public void createTable(SQLiteDatabase db) {
        db.execSQL("create table liked_wallpaper(id integer primary key not null, photoid integer not null,isliked integer)");
    }

    public void insert(WallPaperLikeBean wallPaperLikeBean) {
        synchronized (dbHelper) {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("photoid", Long.valueOf(wallPaperLikeBean.photoId));
            // isLiked only tests whether a row is present, so the stored isliked value does not
            // change its answer.
            contentValues.put("isliked", Integer.valueOf(wallPaperLikeBean.likeState));
            writableDatabase.insert("liked_wallpaper", null, contentValues);
        }
    }

    public boolean isLiked(long photoId) {
        boolean liked;
        synchronized (dbHelper) {
            Cursor query = dbHelper.getWritableDatabase().query("liked_wallpaper", null, "photoid=" + photoId, null, null, null, null, null);
            // For example, two rows for photo 7 give a count of 2 and true; no rows give false.
            liked = query.getCount() > 0;
            query.close();
        }
        return liked;
    }

    public void delete(WallPaperLikeBean wallPaperLikeBean) {
        synchronized (dbHelper) {
            dbHelper.getWritableDatabase().delete("liked_wallpaper", "photoid=" + wallPaperLikeBean.photoId, null);
        }
    }
}
