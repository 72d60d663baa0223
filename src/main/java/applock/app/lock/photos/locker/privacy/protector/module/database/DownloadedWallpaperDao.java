/*
 * Reads and writes rows of the download_wallpaper table; each row describes one wallpaper by uid,
 * type, local and server image paths and a has_voice flag. Every method locks the shared helper
 * from BaseDao, so calls from all DAOs run one at a time, and reads also go through the writable
 * database. Lookup, update and delete match rows by uid, and the integer id column is left to
 * SQLite.
 */
package applock.app.lock.photos.locker.privacy.protector.module.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DownloadedWallpaperDao extends BaseDao<DownloadedWallpaperBean> {
    /**
     * Returns the first row whose uid matches, or null when none does; if several rows share the
     * uid, the others are ignored.
     */
    public DownloadedWallpaperBean getByUid(long uid) {
        DownloadedWallpaperBean downloadedWallpaperBean;
        synchronized (dbHelper) {
            Cursor query = dbHelper.getWritableDatabase().query("download_wallpaper", null, "uid = " + uid, null, null, null, null, null);
            // On an empty result, moveToFirst leaves the cursor after the last row, and the check
            // below uses that to choose null.
            query.moveToFirst();
            if (!query.isAfterLast()) {
                downloadedWallpaperBean = new DownloadedWallpaperBean();
                downloadedWallpaperBean.uid = query.getLong(query.getColumnIndex("uid"));
                downloadedWallpaperBean.type = query.getInt(query.getColumnIndex("type"));
                downloadedWallpaperBean.localBlurPath = query.getString(query.getColumnIndex("local_blur_path"));
                downloadedWallpaperBean.localThumbPath = query.getString(query.getColumnIndex("local_thumb_path"));
                downloadedWallpaperBean.localImgPath = query.getString(query.getColumnIndex("local_img_path"));
                downloadedWallpaperBean.serverThumbPath = query.getString(query.getColumnIndex("server_thumb_path"));
                downloadedWallpaperBean.serverImgPath = query.getString(query.getColumnIndex("server_img_path"));
                downloadedWallpaperBean.hasVoice = query.getInt(query.getColumnIndex("has_voice"));
            } else {
                downloadedWallpaperBean = null;
            }
            query.close();
        }
        return downloadedWallpaperBean;
    }

    /**
     * Returns every row, in the order the query yields them, as new beans; an empty table gives an
     * empty list, never null.
     */
    public List<DownloadedWallpaperBean> getAll() {
        List<DownloadedWallpaperBean> beans;
        synchronized (dbHelper) {
            beans = new ArrayList();
            Cursor query = dbHelper.getWritableDatabase().query("download_wallpaper", null, null, null, null, null, null, null);
            for (query.moveToFirst(); !query.isAfterLast(); query.moveToNext()) {
                DownloadedWallpaperBean downloadedWallpaperBean = new DownloadedWallpaperBean();
                downloadedWallpaperBean.uid = query.getLong(query.getColumnIndex("uid"));
                downloadedWallpaperBean.type = query.getInt(query.getColumnIndex("type"));
                downloadedWallpaperBean.localBlurPath = query.getString(query.getColumnIndex("local_blur_path"));
                downloadedWallpaperBean.localThumbPath = query.getString(query.getColumnIndex("local_thumb_path"));
                downloadedWallpaperBean.localImgPath = query.getString(query.getColumnIndex("local_img_path"));
                downloadedWallpaperBean.serverThumbPath = query.getString(query.getColumnIndex("server_thumb_path"));
                downloadedWallpaperBean.serverImgPath = query.getString(query.getColumnIndex("server_img_path"));
                downloadedWallpaperBean.hasVoice = query.getInt(query.getColumnIndex("has_voice"));
                beans.add(downloadedWallpaperBean);
            }
            query.close();
        }
        return beans;
    }

    public void createTable(SQLiteDatabase db) {
        // id is an integer primary key, so SQLite assigns it on insert. uid is not declared
        // unique, so the same uid can appear in more than one row.
        db.execSQL("create table download_wallpaper(id integer primary key not null, uid integer not null,type integer not null,local_blur_path text, local_thumb_path text, local_img_path text,server_thumb_path text,server_img_path text,has_voice integer)");
    }

    /**
     * Adds a new row even if the uid already exists; the row id returned by insert is not kept.
     */
    public void insert(DownloadedWallpaperBean downloadedWallpaperBean) {
        synchronized (dbHelper) {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("uid", Long.valueOf(downloadedWallpaperBean.uid));
            contentValues.put("type", Integer.valueOf(downloadedWallpaperBean.type));
            contentValues.put("local_blur_path", downloadedWallpaperBean.localBlurPath);
            contentValues.put("local_thumb_path", downloadedWallpaperBean.localThumbPath);
            contentValues.put("local_img_path", downloadedWallpaperBean.localImgPath);
            contentValues.put("server_thumb_path", downloadedWallpaperBean.serverThumbPath);
            contentValues.put("server_img_path", downloadedWallpaperBean.serverImgPath);
            contentValues.put("has_voice", Integer.valueOf(downloadedWallpaperBean.hasVoice));
            writableDatabase.insert("download_wallpaper", null, contentValues);
        }
    }

    /**
     * Rewrites every column of all rows whose uid equals the bean's uid; if none match, nothing is
     * written and no row is added.
     */
    public void update(DownloadedWallpaperBean downloadedWallpaperBean) {
        synchronized (dbHelper) {
            SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("uid", Long.valueOf(downloadedWallpaperBean.uid));
            contentValues.put("type", Integer.valueOf(downloadedWallpaperBean.type));
            contentValues.put("local_blur_path", downloadedWallpaperBean.localBlurPath);
            contentValues.put("local_thumb_path", downloadedWallpaperBean.localThumbPath);
            contentValues.put("local_img_path", downloadedWallpaperBean.localImgPath);
            contentValues.put("server_thumb_path", downloadedWallpaperBean.serverThumbPath);
            contentValues.put("server_img_path", downloadedWallpaperBean.serverImgPath);
            contentValues.put("has_voice", Integer.valueOf(downloadedWallpaperBean.hasVoice));
            writableDatabase.update("download_wallpaper", contentValues, "uid = " + downloadedWallpaperBean.uid, null);
        }
    }

    /**
     * Removes all rows with the bean's uid; uid is the only field read from the bean.
     */
    public void delete(DownloadedWallpaperBean downloadedWallpaperBean) {
        synchronized (dbHelper) {
            dbHelper.getWritableDatabase().delete("download_wallpaper", "uid=" + downloadedWallpaperBean.uid, null);
        }
    }
}
