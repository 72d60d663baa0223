package applock.app.lock.photos.locker.privacy.protector.data;

public class TimedFlag {
    
    public long timestamp;
    public boolean enabled;

    public TimedFlag(long timestamp, boolean enabled) {
        this.timestamp = timestamp;
        this.enabled = enabled;
    }
    
}
