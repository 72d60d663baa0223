/*
 * Holds one app entry for a selectable list, keyed by package name when it has one and by title
 * otherwise. Sorting goes through compareTo into compareWith, which orders by rank, then priority,
 * then title. equals and hashCode use the same package-or-title key, so items that compare equal
 * also hash alike.
 */
package applock.app.lock.photos.locker.privacy.protector.bean;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageItemInfo;

public class AppInfoItem implements  Comparable{
    public String title;
    public String packageName;
    public int rank = 0;

    /**
     * A priority of -1 means the item has no priority, and compareWith places such items after any
     * item that has one.
     */
    public int priority = -1;
    public boolean selected = false;

    private PackageItemInfo packageInfo = null;

    public AppInfoItem(String title, int rank) {
        this(title, "", rank);
    }

    public AppInfoItem(String title, ActivityInfo activityInfo, int rank, int priority, boolean selected) {
        this(title, activityInfo, rank, selected);
        this.priority = priority;
    }

    public AppInfoItem(String title, PackageItemInfo info, int rank) {
        this(title, info, rank, false);
    }

    public AppInfoItem(String title, PackageItemInfo info, int rank, boolean selected) {
        // The delegated String constructor resets packageInfo to null, so packageInfo has to be
        // assigned after that call returns.
        this(title, info.packageName, rank);
        this.selected = selected;
        this.packageInfo = info;
    }

    public AppInfoItem(String title, String packagename, int rank) {
        this.title = title;
        this.packageInfo = null;

        this.packageName = packagename;
        this.rank = rank;
    }


    /**
     * Higher rank sorts first: with ranks 5 and 2 the result is 2 - 5 = -3, so the rank-5 item
     * comes before. Equal ranks fall through to priority, where lower values come first, and then
     * to title order. A null title on either side gives 0.
     */
    public int compareWith(AppInfoItem o) {
        // 1.
        if (rank != o.rank) {
            return o.rank - rank;
        } else {
            // 2.
            if (priority != o.priority) {
                // priority -1 means no priority and sorts last
                if (priority == -1) {
                    return 1;
                } else if (o.priority == -1) {
                    return -1;
                } else {
                    return priority - o.priority;
                }
            } else {
                // 3.
                return (title == null || o.title == null) ? 0 : title.compareTo(o.title);
            }
        }
    }


    public boolean hasPackageName() {
        return packageName != null && packageName.length() > 0;
    }


    @Override
    public int compareTo(Object o) {
        return compareWith((AppInfoItem) o);
    }

    @Override
    public final boolean equals(Object o) {
        // Two items can be equal only when both have a package name or neither does, so an item
        // keyed by package name never equals one keyed by title.
        if (o != null && o instanceof AppInfoItem) {
            AppInfoItem item = (AppInfoItem) o;
            if (hasPackageName() == item.hasPackageName()) {
                boolean isEqual =
                        hasPackageName() ? (packageName != null && packageName.equals(item.packageName))
                                : (title != null && title.equals(item.title));
                return isEqual;
            }
        }

        return false;
    }


    @Override
    public int hashCode() {
        // The two prefixes stop a package name and a title with the same text from producing the
        // same hash key.
        if (hasPackageName())
            return ("bypkgname" + packageName).hashCode();
        else
            return ("bytitle" + title).hashCode();
    }
}
