package applock.app.lock.photos.locker.privacy.protector.module.glide;

import android.content.Context;

import com.bumptech.glide.load.c.n;
import com.bumptech.glide.load.i;

import java.nio.ByteBuffer;

public class PathModelLoader implements n<PathModel, ByteBuffer> {

	public Context context;

	public PathModelLoader(Context context) {
		this.context = context;
	}

	@Override
	public n.a_2<ByteBuffer> a(PathModel pathModel, int width, int height, i options) {
		return new n.a_2<>(new com.bumptech.glide.g.b_2(pathModel.path), new PathModelFetcher(context, pathModel));
	}

	/**
	 * Only a model with a non-null path is accepted, so the call above never sees a null path from
	 * a handled model.
	 */
	@Override
	public boolean a(PathModel pathModel) {
		return pathModel.path != null;
	}
}
