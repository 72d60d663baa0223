/*
 * Turns a package name into PNG bytes for Glide. It looks up the app's icon through
 * AppUtils.getAppIcon and uses the drawable's own bitmap when it has one; otherwise it draws the
 * icon onto a new ARGB_8888 bitmap at the icon's intrinsic size. The bitmap is then compressed to
 * PNG and delivered as a ByteBuffer. The whole load runs synchronously inside loadData, so cancel
 * and cleanup have nothing to stop or free.
 */
package applock.app.lock.photos.locker.privacy.protector.module.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import applock.app.lock.photos.locker.privacy.protector.util.AppUtils;

/**
 * Fetches the launcher icon of the app whose package name is PathModel.path and hands it to Glide
 * as PNG bytes. An unknown package ends in onLoadFailed.
 */
public class PathModelFetcher implements DataFetcher<ByteBuffer> {

	private final Context context;
	private final PathModel pathModel;

	public PathModelFetcher(Context context, PathModel pathModel) {
		this.context = context;
		this.pathModel = pathModel;
	}

	@Override
	public void loadData(Priority priority, DataCallback<? super ByteBuffer> callback) {
		Drawable icon = AppUtils.getAppIcon(context, pathModel.path);
		if (icon == null) {
			callback.onLoadFailed(new Exception("no icon for " + pathModel.path));
			return;
		}

		Bitmap bitmap;
		if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
			bitmap = ((BitmapDrawable) icon).getBitmap();
		} else {
			// A drawable with no intrinsic size reports -1, and createBitmap throws on sizes below
			// 1; clamping turns -1 x -1 into a 1x1 bitmap.
			int width = Math.max(icon.getIntrinsicWidth(), 1);
			int height = Math.max(icon.getIntrinsicHeight(), 1);
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			icon.setBounds(0, 0, width, height);
			icon.draw(canvas);
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect and the icon's transparency is kept.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		callback.onDataReady(ByteBuffer.wrap(out.toByteArray()));
	}

	@Override
	public void cleanup() {
	}

	@Override
	public void cancel() {
	}

	@Override
	public Class<ByteBuffer> getDataClass() {
		return ByteBuffer.class;
	}

	@Override
	public DataSource getDataSource() {
		return DataSource.LOCAL;
	}
}
