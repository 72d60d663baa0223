/*
 * Serializable holder for a single string in its public value field.
 */
package applock.app.lock.photos.locker.privacy.protector.bean;

import java.io.Serializable;

public class SimpleBean implements Serializable {
    public String value;
}
