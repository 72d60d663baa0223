/*
 * Serializable group of lock style entries with a shared type, a count and the list of items.
 */
package applock.app.lock.photos.locker.privacy.protector.bean;

import java.io.Serializable;
import java.util.List;

public class StyleGroup implements Serializable {
    /**
     * 处于的类型
     */
    public int type;
    public int count;
    /**
     * 具体的内容
     */
    public List<LockSettings> items;
}
