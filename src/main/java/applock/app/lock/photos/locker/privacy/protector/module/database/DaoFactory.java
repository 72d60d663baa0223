/*
 * Maps a table type number to its DAO: 1 for downloaded wallpapers, 2 for liked wallpapers, 3 for
 * lock modes and 4 for trusted Wi-Fi. ScreenLockDbHelper uses it to reach each table's
 * createTable. Any other number returns null.
 */
package applock.app.lock.photos.locker.privacy.protector.module.database;

import java.util.HashMap;
import java.util.Map;

public class DaoFactory {
    /**
     * Built eagerly when the class loads, so getInstance never returns null.
     */
    private static DaoFactory instance = new DaoFactory();
    private Map<Integer, BaseDao> daoCache = new HashMap();

    private DaoFactory() {
    }

    public static DaoFactory getInstance() {
        return instance;
    }

    private DownloadedWallpaperDao createDownloadedWallpaperDao() {
        return new DownloadedWallpaperDao();
    }

    private LikedWallpaperDao createLikedWallpaperDao() {
        return new LikedWallpaperDao();
    }

    private LockModeDao createLockModeDao() {
        return new LockModeDao();
    }

    private TrustedWifiDao createTrustedWifiDao() {
        return new TrustedWifiDao();
    }

    public DatabaseTable getDao(int type) {
        // daoCache is checked first; on a miss, the switch below builds a new DAO.
        BaseDao baseDao = this.daoCache.get(type);
        if (baseDao == null) {
            switch (type) {
                case 1:
                    baseDao = createDownloadedWallpaperDao();
                    break;
                case 2:
                    baseDao = createLikedWallpaperDao();
                    break;
                case 3:
                    baseDao = createLockModeDao();
                    break;
                case 4:
                    baseDao = createTrustedWifiDao();
                    break;
            }
        }
        return baseDao;
    }
}
