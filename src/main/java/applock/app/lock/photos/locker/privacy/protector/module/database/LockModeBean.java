/*
 * Carries one lock mode: its row id, its name, its lock list of strings, and default and selected
 * flags. It moves between components as a Parcelable, and LockModeDao stores the list as a JSON
 * array string through toJson and fromJson.
 */
package applock.app.lock.photos.locker.privacy.protector.module.database;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LockModeBean implements Parcelable {
    public static final Creator<LockModeBean> CREATOR = new Creator<LockModeBean>() {
        public LockModeBean readFromParcel(Parcel parcel) {
            return new LockModeBean(parcel);
        }

        public LockModeBean[] newArrayOf(int size) {
            return new LockModeBean[size];
        }

        // Delegates to readFromParcel, which runs the Parcel constructor.
        public LockModeBean createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        public LockModeBean[] newArray(int size) {
            return newArrayOf(size);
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
     * Reads the fields in exactly the order writeToParcel writes them; changing one side alone
     * misreads every later field.
     */
    protected LockModeBean(Parcel parcel) {
        this.id = parcel.readLong();
        this.modeName = parcel.readString();
        this.lockList = parcel.createStringArrayList();
        this.isDefault = parcel.readByte() != 0;
        this.isSelected = parcel.readByte() != 0;
    }


    /**
     * The list must not be null. For example, ["a", "b"] becomes the text ["a","b"].
     */
    public static String toJson(List<String> list) {
        JSONArray array = new JSONArray();
        for (String item : list) {
            array.put(item);
        }
        return array.toString();
    }

    /**
     * A null or empty string gives an empty list; a parse error is swallowed and the items read so
     * far are returned.
     */
    public static ArrayList<String> fromJson(String json) {
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (Exception e) {
            }
        }
        return list;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.id);
        parcel.writeString(this.modeName);
        parcel.writeStringList(this.lockList);
        parcel.writeByte((byte) (this.isDefault ? 1 : 0));
        parcel.writeByte((byte) (this.isSelected ? 1 : 0));
    }
}
