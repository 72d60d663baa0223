/*
 * Subclass of Glide's RequestOptions in which each override calls the base method and casts the
 * result back. Chained option calls therefore keep the GlideRequestOptions type, which
 * GlideRequestBuilder and GlideRequests test for with instanceof. The class and every override are
 * final, so the typed chain is fixed here. An option that is not overridden still works, but it
 * returns the base RequestOptions type and breaks the typed chain.
 */
package applock.app.lock.photos.locker.privacy.protector.module.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {

	/**
	 * The cast relies on clone keeping the runtime subclass.
	 */
	@Override
	public final GlideRequestOptions clone() {
		return (GlideRequestOptions) super.clone();
	}

	@Override
	public final GlideRequestOptions decode(Class<?> aClass) {
		return (GlideRequestOptions) super.decode(aClass);
	}

	@Override
	public final GlideRequestOptions useAnimationPool(boolean b) {
		return (GlideRequestOptions) super.useAnimationPool(b);
	}

	/**
	 * Merges the settings of options into this object. GlideRequestBuilder and GlideRequests call
	 * it on a fresh instance to convert a plain RequestOptions without losing its values.
	 */
	@Override
	public final GlideRequestOptions apply(RequestOptions options) {
		return (GlideRequestOptions) super.apply(options);
	}

	@Override
	public final GlideRequestOptions sizeMultiplier(float v) {
		return (GlideRequestOptions) super.sizeMultiplier(v);
	}

	@Override
	public final GlideRequestOptions format(DecodeFormat format) {
		return (GlideRequestOptions) super.format(format);
	}

	/**
	 * Generic, so the value's type must match the Option's type parameter at compile time.
	 */
	@Override
	public final <T> GlideRequestOptions set(Option<T> option, T value) {
		return (GlideRequestOptions) super.set(option, value);
	}

	@Override
	public final GlideRequestOptions priority(Priority priority) {
		return (GlideRequestOptions) super.priority(priority);
	}

	@Override
	public final GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
		return (GlideRequestOptions) super.diskCacheStrategy(strategy);
	}

	/**
	 * The single-size form uses the same value for both width and height.
	 */
	@Override
	public final GlideRequestOptions override(int i) {
		return (GlideRequestOptions) super.override(i);
	}

	@Override
	public final GlideRequestOptions override(int width, int height) {
		return (GlideRequestOptions) super.override(width, height);
	}

	@Override
	public final GlideRequestOptions downsample(DownsampleStrategy strategy) {
		return (GlideRequestOptions) super.downsample(strategy);
	}

	/**
	 * Accepts only a Bitmap transformation.
	 */
	@Override
	public final GlideRequestOptions transform(Transformation<Bitmap> transformation) {
		return (GlideRequestOptions) super.transform(transformation);
	}

	@Override
	public final GlideRequestOptions placeholder(int resourceId) {
		return (GlideRequestOptions) super.placeholder(resourceId);
	}

	@Override
	public final GlideRequestOptions centerCrop() {
		return (GlideRequestOptions) super.centerCrop();
	}

	@Override
	public final GlideRequestOptions centerInside() {
		return (GlideRequestOptions) super.centerInside();
	}

	@Override
	public final GlideRequestOptions skipMemoryCache(boolean skip) {
		return (GlideRequestOptions) super.skipMemoryCache(skip);
	}

	@Override
	public final GlideRequestOptions fitCenter() {
		return (GlideRequestOptions) super.fitCenter();
	}

	@Override
	public final GlideRequestOptions circleCrop() {
		return (GlideRequestOptions) super.circleCrop();
	}

	/**
	 * The optional variants skip the transformation for resource types it cannot handle instead of
	 * failing.
	 */
	@Override
	public final GlideRequestOptions optionalCenterCrop() {
		return (GlideRequestOptions) super.optionalCenterCrop();
	}

	@Override
	public final GlideRequestOptions optionalFitCenter() {
		return (GlideRequestOptions) super.optionalFitCenter();
	}

	@Override
	public final GlideRequestOptions optionalCenterInside() {
		return (GlideRequestOptions) super.optionalCenterInside();
	}
}
