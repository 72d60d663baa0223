/*
 * Holds one like record, a photo id and a like state, and passes it between components as a
 * Parcelable. LikedWallpaperDao writes both fields into liked_wallpaper.
 */
package applock.app.lock.photos.locker.privacy.protector.module.database;

import android.os.Parcel;
import android.os.Parcelable;

public class WallPaperLikeBean implements Parcelable {
    public static final Creator<WallPaperLikeBean> CREATOR = new Creator<WallPaperLikeBean>() {
        public WallPaperLikeBean readFromParcel(Parcel parcel) {
            return new WallPaperLikeBean(parcel);
        }

        public WallPaperLikeBean[] newArrayOf(int size) {
            return new WallPaperLikeBean[size];
        }

        public WallPaperLikeBean createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        public WallPaperLikeBean[] newArray(int size) {
            return newArrayOf(size);
        }
    };
    /**
     * Starts at 1, so a bean built with the no-argument constructor is stored with isliked = 1.
     */
    public int likeState = 1;

    public long photoId;

    public WallPaperLikeBean() {
    }

    /**
     * Reads photoId and then likeState, matching the order writeToParcel uses.
     */
    protected WallPaperLikeBean(Parcel parcel) {
        this.photoId = parcel.readLong();
        this.likeState = parcel.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.photoId);
        parcel.writeInt(this.likeState);
    }
}
