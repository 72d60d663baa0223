package applock.app.lock.photos.locker.privacy.protector.c;

import java.io.Serializable;

public class SimpleBean implements Serializable {
    public String value;
}
