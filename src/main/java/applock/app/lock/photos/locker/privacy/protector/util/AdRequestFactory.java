/*
 * Supplies a fresh builder for a Google Mobile Ads request on each call.
 */
package applock.app.lock.photos.locker.privacy.protector.util;

public class AdRequestFactory {
    public static com.google.android.gms.ads.AdRequest.Builder newAdRequestBuilder() {
        return new com.google.android.gms.ads.AdRequest.Builder();
    }
}
