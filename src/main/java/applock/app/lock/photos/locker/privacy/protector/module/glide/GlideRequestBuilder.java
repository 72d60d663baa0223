package applock.app.lock.photos.locker.privacy.protector.module.glide;

import android.content.Context;

import com.bumptech.glide.j;
import com.bumptech.glide.k;
import com.bumptech.glide.l;
import com.bumptech.glide.load.b.i;

import java.io.File;

public class GlideRequestBuilder<TranscodeType> extends j<TranscodeType> implements Cloneable {

	GlideRequestBuilder(com.bumptech.glide.d_2 glide, k requestManager, Class<TranscodeType> tClass, Context context) {
		super(glide, requestManager, tClass, context);
	}

	/**
	 * If d() is already a GlideRequestOptions it is changed in place; otherwise the options held
	 * in b are first copied into a new GlideRequestOptions so earlier settings carry over.
	 */
	public GlideRequestBuilder<TranscodeType> applyDefaultOptions() {
		if (d() instanceof GlideRequestOptions) {
			b = ((GlideRequestOptions) d()).optionalCenterCrop();

		} else {
			b = new GlideRequestOptions()
					.apply(b)
					.optionalCenterCrop();
		}

		return this;
	}

	public GlideRequestBuilder<TranscodeType> placeholder(int placeHolder) {
		if (d() instanceof GlideRequestOptions) {
			b = ((GlideRequestOptions) d()).override(placeHolder);

		} else {
			b = new GlideRequestOptions()
					.apply(b)
					.override(placeHolder);
		}

		return this;
	}

	public GlideRequestBuilder<TranscodeType> apply(com.bumptech.glide.f.e options) {
		return (GlideRequestBuilder<TranscodeType>) super.b(options);
	}

	public GlideRequestBuilder<TranscodeType> transition(l<?, ? super TranscodeType> transitionOptions) {
		return (GlideRequestBuilder<TranscodeType>) super.b(transitionOptions);
	}

	/**
	 * Same wrap-or-reuse rule as applyDefaultOptions, so a caller can chain this on any options
	 * object.
	 */
	public GlideRequestBuilder<TranscodeType> diskCacheStrategy(i strategy) {
		if (d() instanceof GlideRequestOptions) {
			b = ((GlideRequestOptions) d()).diskCacheStrategy(strategy);

		} else {
			b = new GlideRequestOptions()
					.apply(b)
					.diskCacheStrategy(strategy);
		}

		return this;
	}

	public GlideRequestBuilder<TranscodeType> load(File path) {
		return (GlideRequestBuilder<TranscodeType>) super.b(path);
	}

	public GlideRequestBuilder<TranscodeType> load(Object model) {
		return (GlideRequestBuilder<TranscodeType>) super.b(model);
	}

	public GlideRequestBuilder<TranscodeType> load(String string) {
		return (GlideRequestBuilder<TranscodeType>) super.b(string);
	}

	public GlideRequestBuilder<TranscodeType> cloneRequest() {
		return (GlideRequestBuilder<TranscodeType>) super.c();
	}

	/**
	 * These overrides send base-type calls to the typed methods, so a caller holding the base type
	 * still gets a GlideRequestBuilder back.
	 */
	@Override
	public j b(com.bumptech.glide.f.e options) {
		return apply(options);
	}

	@Override
	public j b(l transitionOptions) {
		return transition(transitionOptions);
	}

	@Override
	public j b(File path) {
		return load(path);
	}

	@Override
	public j b(Object model) {
		return load(model);
	}

	@Override
	public j b(String string) {
		return load(string);
	}

	@Override
	public j c() {
		return cloneRequest();
	}

	@Override
	public Object clone() {
		return cloneRequest();
	}

}
