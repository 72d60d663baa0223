/*
 * Request builder subclass whose overrides narrow the return type so that chained calls stay typed
 * as GlideRequestBuilder. Its option setters keep requestOptions as a GlideRequestOptions. Each
 * setter checks getMutableOptions(). When that is not yet a GlideRequestOptions, the setter first
 * copies the current requestOptions into a new one and then applies its change, so earlier
 * settings survive. Instances are created by GlideRequests.as, which passes in that manager's
 * glide and context.
 */
package applock.app.lock.photos.locker.privacy.protector.module.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

	/**
	 * Package-private, so builders come from GlideRequests.as in this package rather than from
	 * outside callers.
	 */
	GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> tClass, Context context) {
		super(glide, requestManager, tClass, context);
	}

	/**
	 * If getMutableOptions() is already a GlideRequestOptions it is changed in place; otherwise the options held
	 * in requestOptions are first copied into a new GlideRequestOptions so earlier settings carry over.
	 */
	public GlideRequestBuilder<TranscodeType> applyDefaultOptions() {
		if (getMutableOptions() instanceof GlideRequestOptions) {
			requestOptions = ((GlideRequestOptions) getMutableOptions()).optionalCenterCrop();

		} else {
			requestOptions = new GlideRequestOptions()
					.apply(requestOptions)
					.optionalCenterCrop();
		}

		return this;
	}

	/**
	 * Stores a drawable resource id as the placeholder. Because every setter converts and then
	 * sets, a later centerCrop or diskCacheStrategy call keeps this value.
	 */
	public GlideRequestBuilder<TranscodeType> placeholder(int placeHolder) {
		if (getMutableOptions() instanceof GlideRequestOptions) {
			requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholder(placeHolder);

		} else {
			requestOptions = new GlideRequestOptions()
					.apply(requestOptions)
					.placeholder(placeHolder);
		}

		return this;
	}

	/**
	 * Unlike applyDefaultOptions, which uses optionalCenterCrop, this applies the non-optional
	 * centerCrop.
	 */
	public GlideRequestBuilder<TranscodeType> centerCrop() {
		if (getMutableOptions() instanceof GlideRequestOptions) {
			requestOptions = ((GlideRequestOptions) getMutableOptions()).centerCrop();

		} else {
			requestOptions = new GlideRequestOptions()
					.apply(requestOptions)
					.centerCrop();
		}

		return this;
	}

	/**
	 * The casts in this override and the other overrides rely on the base method returning this
	 * same builder, whose runtime type is GlideRequestBuilder.
	 */
	@Override
	public GlideRequestBuilder<TranscodeType> apply(RequestOptions options) {
		return (GlideRequestBuilder<TranscodeType>) super.apply(options);
	}

	@Override
	public GlideRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
		return (GlideRequestBuilder<TranscodeType>) super.transition(transitionOptions);
	}

	public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
		if (getMutableOptions() instanceof GlideRequestOptions) {
			requestOptions = ((GlideRequestOptions) getMutableOptions()).diskCacheStrategy(strategy);

		} else {
			requestOptions = new GlideRequestOptions()
					.apply(requestOptions)
					.diskCacheStrategy(strategy);
		}

		return this;
	}

	@Override
	public GlideRequestBuilder<TranscodeType> load(File path) {
		return (GlideRequestBuilder<TranscodeType>) super.load(path);
	}

	@Override
	public GlideRequestBuilder<TranscodeType> load(Object model) {
		return (GlideRequestBuilder<TranscodeType>) super.load(model);
	}

	@Override
	public GlideRequestBuilder<TranscodeType> load(String string) {
		return (GlideRequestBuilder<TranscodeType>) super.load(string);
	}

	/**
	 * The cast holds because Object-level cloning keeps the runtime subclass.
	 */
	@Override
	public GlideRequestBuilder<TranscodeType> clone() {
		return (GlideRequestBuilder<TranscodeType>) super.clone();
	}
}
