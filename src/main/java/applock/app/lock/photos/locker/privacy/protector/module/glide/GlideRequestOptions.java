package applock.app.lock.photos.locker.privacy.protector.module.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.h_2;
import com.bumptech.glide.load.b.i;
import com.bumptech.glide.load.d.a.j;
import com.bumptech.glide.load.l;

/**
 * Each typed method forwards to the base class and casts the result back, so chained calls keep
 * this type; the cast throws ClassCastException if the base ever returns an instance of another
 * class.
 */
public final class GlideRequestOptions extends com.bumptech.glide.f.e implements Cloneable {

	public final GlideRequestOptions copy() {
		return (GlideRequestOptions) super.n();
	}

	public final GlideRequestOptions resourceClass(Class<?> aClass) {
		return (GlideRequestOptions) super.b(aClass);
	}

	public final GlideRequestOptions useAnimationPool(boolean b) {
		return (GlideRequestOptions) super.d(b);
	}

	public final GlideRequestOptions apply(com.bumptech.glide.f.e options) {
		return (GlideRequestOptions) super.b(options);
	}

	public final GlideRequestOptions sizeMultiplier(float v) {
		return (GlideRequestOptions) super.b(v);
	}

	public final GlideRequestOptions encodeFormat(com.bumptech.glide.load.g format) {
		return (GlideRequestOptions) super.b(format);
	}

	public final <T> GlideRequestOptions set(com.bumptech.glide.load.h<T> option, T value) {
		return (GlideRequestOptions) super.b(option, value);
	}

	public final GlideRequestOptions priority(h_2 priority) {
		return (GlideRequestOptions) super.b(priority);
	}

	public final GlideRequestOptions diskCacheStrategy(i strategy) {
		return (GlideRequestOptions) super.b(strategy);
	}

	/**
	 * The single-value override passes one number to the base's one-argument form; the two-value
	 * form below takes width and height separately.
	 */
	public final GlideRequestOptions override(int i) {
		return (GlideRequestOptions) super.b(i);
	}

	public final GlideRequestOptions override(int width, int height) {
		return (GlideRequestOptions) super.b(width, height);
	}

	public final GlideRequestOptions downsample(j strategy) {
		return (GlideRequestOptions) super.b(strategy);
	}

	public final GlideRequestOptions transform(l<Bitmap> transformation) {
		return (GlideRequestOptions) super.b(transformation);
	}

	public final GlideRequestOptions centerInside() {
		return (GlideRequestOptions) super.m();
	}

	public final GlideRequestOptions skipMemoryCache(boolean skip) {
		return (GlideRequestOptions) super.c(skip);
	}

	public final GlideRequestOptions fitCenter() {
		return (GlideRequestOptions) super.l();
	}

	public final GlideRequestOptions circleCrop() {
		return (GlideRequestOptions) super.k();
	}

	public final GlideRequestOptions optionalCenterCrop() {
		return (GlideRequestOptions) super.j();
	}

	public final GlideRequestOptions optionalFitCenter() {
		return (GlideRequestOptions) super.i();
	}

	public final GlideRequestOptions optionalCenterInside() {
		return (GlideRequestOptions) super.h();
	}

	/**
	 * The overrides below send calls made through the base type to the typed methods above. Those
	 * methods call super, not the override, so there is no loop.
	 */
	@Override
	public com.bumptech.glide.f.e b(float f) {
		return sizeMultiplier(f);
	}

	@Override
	public com.bumptech.glide.f.e b(int i) {
		return override(i);
	}

	@Override
	public com.bumptech.glide.f.e b(int width, int height) {
		return override(width, height);
	}

	@Override
	public com.bumptech.glide.f.e b(com.bumptech.glide.f.e options) {
		return apply(options);
	}

	@Override
	public com.bumptech.glide.f.e b(h_2 priority) {
		return priority(priority);
	}

	@Override
	public com.bumptech.glide.f.e b(i strategy) {
		return diskCacheStrategy(strategy);
	}

	@Override
	public com.bumptech.glide.f.e b(j strategy) {
		return downsample(strategy);
	}

	@Override
	public com.bumptech.glide.f.e b(com.bumptech.glide.load.g format) {
		return encodeFormat(format);
	}

	@Override
	public com.bumptech.glide.f.e b(com.bumptech.glide.load.h option, Object value) {
		return set(option, value);
	}

	@Override
	public com.bumptech.glide.f.e b(l transformation) {
		return transform(transformation);
	}

	@Override
	public com.bumptech.glide.f.e b(Class aClass) {
		return resourceClass(aClass);
	}

	@Override
	public com.bumptech.glide.f.e c(boolean skip) {
		return skipMemoryCache(skip);
	}

	/**
	 * Cloning goes through copy(), so the clone is still a GlideRequestOptions and later typed
	 * calls can cast it.
	 */
	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public com.bumptech.glide.f.e d(boolean b) {
		return useAnimationPool(b);
	}

	@Override
	public com.bumptech.glide.f.e h() {
		return optionalCenterInside();
	}

	@Override
	public com.bumptech.glide.f.e i() {
		return optionalFitCenter();
	}

	@Override
	public com.bumptech.glide.f.e j() {
		return optionalCenterCrop();
	}

	@Override
	public com.bumptech.glide.f.e k() {
		return circleCrop();
	}

	@Override
	public com.bumptech.glide.f.e l() {
		return fitCenter();
	}

	@Override
	public com.bumptech.glide.f.e m() {
		return centerInside();
	}

	@Override
	public com.bumptech.glide.f.e n() {
		return copy();
	}
}
