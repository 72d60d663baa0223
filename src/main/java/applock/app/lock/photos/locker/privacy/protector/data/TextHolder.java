/*
 * Mutable holder for a single public string field, which starts null.
 */
package applock.app.lock.photos.locker.privacy.protector.data;

public class TextHolder {

    public String text;

}
