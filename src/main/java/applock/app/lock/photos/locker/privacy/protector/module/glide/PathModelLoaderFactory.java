package applock.app.lock.photos.locker.privacy.protector.module.glide;

import android.content.Context;

import com.bumptech.glide.load.c.n;
import com.bumptech.glide.load.c.o;
import com.bumptech.glide.load.c.r;

import java.nio.ByteBuffer;

public class PathModelLoaderFactory implements o<PathModel, ByteBuffer> {
	public Context context;

	public PathModelLoaderFactory(Context context) {
		this.context = context;
	}

	@Override
	public n<PathModel, ByteBuffer> a(r multiFactory) {
		return new PathModelLoader(context);
	}
}
