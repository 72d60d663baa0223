/*
 * Registers a loader with Glide so that PathModel objects are fetched as ByteBuffer data through
 * PathModelLoaderFactory, appended after Glide's built-in loaders.
 */
package applock.app.lock.photos.locker.privacy.protector.module.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

import java.nio.ByteBuffer;

public class AppLockGlideModule extends AppGlideModule {
	@Override
	public void registerComponents(Context context, Glide glide, Registry registry) {
		registry.append(PathModel.class, ByteBuffer.class, new PathModelLoaderFactory(context));
	}

}
