package applock.app.lock.photos.locker.privacy.protector.module.database;

/**
 * One downloaded wallpaper, a row of DownloadedWallpaperDao: uid is the wallpaper's id, type its kind
 * (image or video), the local paths are the files under the app's files dir and the server paths the
 * addresses it came from; hasVoice is 1 for a video with sound.
 */
public class DownloadedWallpaperBean {
    public long uid;
    public int type;
    public String localBlurPath;
    public String localThumbPath;
    public String localImgPath;
    public String serverThumbPath;
    public String serverImgPath;
    public int hasVoice;

    @Override
    public String toString() {
        return "DownloadedWallpaperBean{uid=" + uid + ", type=" + type + ", localImgPath=" + localImgPath
                + ", localThumbPath=" + localThumbPath + ", hasVoice=" + hasVoice + "}";
    }
}
