/*
 * Factory that AppLockGlideModule registers; it creates PathModelLoaders that share the context
 * given at registration.
 */
package applock.app.lock.photos.locker.privacy.protector.module.glide;

import android.content.Context;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.nio.ByteBuffer;

public class PathModelLoaderFactory implements ModelLoaderFactory<PathModel, ByteBuffer> {
	public Context context;

	public PathModelLoaderFactory(Context context) {
		this.context = context;
	}

	@Override
	public ModelLoader<PathModel, ByteBuffer> build(MultiModelLoaderFactory multiFactory) {
		return new PathModelLoader(context);
	}

	/**
	 * Nothing to release here.
	 */
	@Override
	public void teardown() {
	}
}
