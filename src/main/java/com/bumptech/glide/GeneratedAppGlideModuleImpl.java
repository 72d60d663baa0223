package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import applock.app.lock.photos.locker.privacy.protector.module.glide.AppLockGlideModule;
import applock.app.lock.photos.locker.privacy.protector.module.glide.GlideRequests;

/**
 * Written by hand in place of the class Glide's annotation processor would generate: Glide loads it
 * by name, lets AppLockGlideModule register its components, and builds every RequestManager as a
 * GlideRequests, so GlideRequestManagers.with can cast Glide.with(...).
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
	private final AppLockGlideModule appGlideModule;

	GeneratedAppGlideModuleImpl() {
		appGlideModule = new AppLockGlideModule();
	}

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		appGlideModule.applyOptions(context, builder);
	}

	@Override
	public void registerComponents(Context context, Glide glide, Registry registry) {
		appGlideModule.registerComponents(context, glide, registry);
	}

	@Override
	public boolean isManifestParsingEnabled() {
		return false;
	}

	@Override
	public Set<Class<?>> getExcludedModuleClasses() {
		return Collections.emptySet();
	}

	@Override
	RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
		return new RequestManagerRetriever.RequestManagerFactory() {
			@Override
			public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
				return new GlideRequests(glide, lifecycle, treeNode, context);
			}
		};
	}
}
