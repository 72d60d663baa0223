/*
 * Holds one public string, set by the constructor and changeable afterwards.
 */
package applock.app.lock.photos.locker.privacy.protector.data;

public class NamedValue {

    public String name;

    public NamedValue(String name) {
        this.name = name;
    }
    
}
