/*
 * Glide model loader that turns a PathModel into load data keyed by its path, with a
 * PathModelFetcher producing the ByteBuffer.
 */
package applock.app.lock.photos.locker.privacy.protector.module.glide;

import android.content.Context;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.nio.ByteBuffer;

public class PathModelLoader implements ModelLoader<PathModel, ByteBuffer> {

	public Context context;

	public PathModelLoader(Context context) {
		this.context = context;
	}

	@Override
	public LoadData<ByteBuffer> buildLoadData(PathModel pathModel, int width, int height, Options options) {
		// The source key depends only on the path. Width, height and options are not passed to the
		// fetcher.
		return new LoadData<>(new ObjectKey(pathModel.path), new PathModelFetcher(context, pathModel));
	}

	@Override
	public boolean handles(PathModel pathModel) {
		// A model with a null path is declined, so no key is built from null.
		return pathModel.path != null;
	}
}
