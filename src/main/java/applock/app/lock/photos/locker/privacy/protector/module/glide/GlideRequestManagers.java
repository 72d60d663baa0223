/*
 * Static entry points that fetch Glide's request manager for a context or activity and cast it to
 * GlideRequests.
 */
package applock.app.lock.photos.locker.privacy.protector.module.glide;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideRequestManagers {

	public static GlideRequests with(Context context) {
		return (GlideRequests) Glide.with(context);
	}

	public static GlideRequests with(FragmentActivity activity) {
		return (GlideRequests) Glide.with(activity);
	}
}
