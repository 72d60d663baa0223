/*
 * Serializable record for one lock style entry with public fields. Defaults are width 800, type
 * 100 and an empty tag, hasMore is true, and the other fields start at zero or false.
 */
package applock.app.lock.photos.locker.privacy.protector.bean;

import java.io.Serializable;

public class LockSettings implements Serializable {
    public String name;
    public String author;
    public String tag = "";
    public boolean hasVoice = false;
    public int width =800;
    public int offset = 0;
    public int type = 100;
    public boolean selected = false;
    public int likeCount = 0;
    public boolean loading = false;
    public boolean hasMore = true;
    public long id;

}
