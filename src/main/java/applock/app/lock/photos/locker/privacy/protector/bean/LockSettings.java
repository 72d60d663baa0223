package applock.app.lock.photos.locker.privacy.protector.bean;

import java.io.Serializable;

public class LockSettings implements Serializable {
    public String name;
    public String label;
    public String tag = "";
    public boolean enabled = false;
    public int width =800;
    public int offset = 0;
    public int alpha = 100;
    public boolean vibrate = false;
    public int retries = 0;
    public boolean flag = false;
    public boolean autoLock = true;
    public long timestamp;

}
