package applock.app.lock.photos.locker.privacy.protector.module.database;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Lock mode record. In the database, lockList is stored as a JSON array string.
 */
public class LockModeBean implements Parcelable {
    public static final Creator<LockModeBean> CREATOR = new Creator<LockModeBean>() {
        public LockModeBean readFromParcel(Parcel parcel) {
            return new LockModeBean(parcel);
        }

        public LockModeBean[] newArrayOf(int i2) {
            return new LockModeBean[i2];
        }

        public LockModeBean createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        public LockModeBean[] newArray(int i2) {
            return newArrayOf(i2);
        }
    };
    public long id;
    public ArrayList<String> lockList;
    public String modeName;
    public boolean isDefault;
    public boolean isSelected;

    public LockModeBean() {
    }

    /**
     * The read order must match writeToParcel: id, modeName, lockList, isDefault, isSelected.
     */
    protected LockModeBean(Parcel parcel) {
        this.id = parcel.readLong();
        this.modeName = parcel.readString();
        this.lockList = parcel.createStringArrayList();
        this.isDefault = parcel.readByte() != 0;
        this.isSelected = parcel.readByte() != 0;
    }


    /**
     * The list must not be null. For example, ["a","b"] becomes the text ["a","b"].
     */
    public static String toJson(List<String> list) {
        JSONArray jSONArray = new JSONArray();
        for (String item : list) {
            jSONArray.put(item);
        }
        return jSONArray.toString();
    }

    /**
     * Null, empty or unparseable text gives an empty list instead of an error.
     */
    public static ArrayList<String> fromJson(String str) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray jSONArray = new JSONArray(str);
                for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                    arrayList.add(jSONArray.getString(i2));
                }
            } catch (Exception e2) {
            }
        }
        return arrayList;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i2) {
        parcel.writeLong(this.id);
        parcel.writeString(this.modeName);
        parcel.writeStringList(this.lockList);
        // Booleans travel as a single byte, 1 or 0.
        parcel.writeByte((byte) (this.isDefault ? 1 : 0));
        parcel.writeByte((byte) (this.isSelected ? 1 : 0));
    }
}
