package applock.app.lock.photos.locker.privacy.protector.module.glide;

import android.content.Context;

import com.bumptech.glide.i;

import java.nio.ByteBuffer;

/**
 * Adds PathModel loading to Glide's registry, served as ByteBuffer data through
 * PathModelLoaderFactory.
 */
public class AppLockGlideModule extends com.bumptech.glide.d.a_2 {
	@Override
	public void a(Context context, com.bumptech.glide.d_2 glide, i registry) {
		registry.b(PathModel.class, ByteBuffer.class, new PathModelLoaderFactory(context));
	}

}
