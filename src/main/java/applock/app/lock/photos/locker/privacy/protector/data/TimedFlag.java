/*
 * Pairs a long id with a boolean flag; both are public and set together by the constructor.
 */
package applock.app.lock.photos.locker.privacy.protector.data;

public class TimedFlag {
    
    public long id;
    public boolean liked;

    public TimedFlag(long id, boolean liked) {
        this.id = id;
        this.liked = liked;
    }
    
}
