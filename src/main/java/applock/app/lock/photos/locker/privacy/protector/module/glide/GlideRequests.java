package applock.app.lock.photos.locker.privacy.protector.module.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c.m;
import com.bumptech.glide.j;
import com.bumptech.glide.k;

import java.io.File;

public class GlideRequests extends k {
	public GlideRequests(com.bumptech.glide.d_2 glide, com.bumptech.glide.c.h lifecycle, m treeNode, Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	public GlideRequestBuilder<Bitmap> asBitmap() {
		return (GlideRequestBuilder<Bitmap>) super.d();
	}

	public GlideRequestBuilder<Drawable> load(File file) {
		return (GlideRequestBuilder<Drawable>) super.b(file);
	}

	/**
	 * Builds the builder directly from this manager's fields a and b instead of going through the
	 * base.
	 */
	public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
		return new GlideRequestBuilder<>(a, this, resourceClass, b);
	}

	public GlideRequestBuilder<Drawable> load(Object bitmap) {
		return (GlideRequestBuilder<Drawable>) super.b(bitmap);
	}

	public GlideRequestBuilder<Drawable> load(String string) {
		return (GlideRequestBuilder<Drawable>) super.b(string);
	}

	/**
	 * Options of any other class are copied into a new GlideRequestOptions, so the options passed
	 * to the base are always of that type.
	 */
	@Override
	protected void a(com.bumptech.glide.f.e options) {
		if (options instanceof GlideRequestOptions) {
			super.a(options);

		} else {
			super.a(new GlideRequestOptions().apply(options));
		}

	}

	public GlideRequestBuilder<Drawable> asDrawable() {
		return (GlideRequestBuilder<Drawable>) super.c();
	}

	/**
	 * These overrides send base-type calls to the typed methods so every builder handed out is a
	 * GlideRequestBuilder.
	 */
	@Override
	public j b(File file) {
		return load(file);
	}

	@Override
	public j b(Class resourceClass) {
		return as(resourceClass);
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
		return asDrawable();
	}

	@Override
	public j d() {
		return asBitmap();
	}
}
