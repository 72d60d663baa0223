/*
 * Request manager subclass whose factory methods return GlideRequestBuilder instances, so loads
 * started through GlideRequestManagers reach the custom option setters. The base asBitmap,
 * asDrawable and load methods create their builders through as(), which is why the casts to
 * GlideRequestBuilder succeed. setRequestOptions wraps plain options so that the manager's
 * defaults are stored as the subclass.
 */
package applock.app.lock.photos.locker.privacy.protector.module.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequests extends RequestManager {
	public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	@Override
	public GlideRequestBuilder<Bitmap> asBitmap() {
		return (GlideRequestBuilder<Bitmap>) super.asBitmap();
	}

	@Override
	public GlideRequestBuilder<Drawable> load(File file) {
		return (GlideRequestBuilder<Drawable>) super.load(file);
	}

	/**
	 * Builds the builder directly from this manager's fields glide and context instead of going through the
	 * base.
	 */
	@Override
	public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
		return new GlideRequestBuilder<>(glide, this, resourceClass, context);
	}

	@Override
	public GlideRequestBuilder<Drawable> load(Object model) {
		return (GlideRequestBuilder<Drawable>) super.load(model);
	}

	@Override
	public GlideRequestBuilder<Drawable> load(String string) {
		return (GlideRequestBuilder<Drawable>) super.load(string);
	}

	/**
	 * Makes sure the stored default options are a GlideRequestOptions. A plain instance is copied
	 * into a new one through apply, so builder setters that test instanceof find the subclass.
	 */
	@Override
	protected void setRequestOptions(RequestOptions options) {
		if (options instanceof GlideRequestOptions) {
			super.setRequestOptions(options);

		} else {
			super.setRequestOptions(new GlideRequestOptions().apply(options));
		}

	}

	@Override
	public GlideRequestBuilder<Drawable> asDrawable() {
		return (GlideRequestBuilder<Drawable>) super.asDrawable();
	}
}
