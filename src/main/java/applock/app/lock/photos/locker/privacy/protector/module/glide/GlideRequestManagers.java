package applock.app.lock.photos.locker.privacy.protector.module.glide;

import android.content.Context;
import android.support.v4.app.i;

public final class GlideRequestManagers {

	/**
	 * The casts only hold while the request manager built for this context or fragment is a
	 * GlideRequests.
	 */
	public static GlideRequests with(Context context) {
		return (GlideRequests) com.bumptech.glide.d_2.b(context);
	}

	public static GlideRequests with(i fragment) {
		return (GlideRequests) com.bumptech.glide.d_2.a(fragment);
	}
}
