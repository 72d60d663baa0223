/*
 * Draws a rounded rectangle in the paint's colour with an optional icon centred on it. create
 * parses the icon from an XML resource and keeps null if that fails. setColor, setRadius, setAlpha
 * and setColorFilter change the paint or radius and invalidate. draw works out the icon's bounds
 * again from the current bounds on every call.
 */
package applock.app.lock.photos.locker.privacy.protector.util.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded rectangle filled with one colour, with an icon drawn centred on it. The icon is a
 * drawable XML file under res/xml (read with Drawable.createFromXml); if it cannot be read, only
 * the rounded rectangle is drawn.
 */
public class RoundedColorDrawable extends Drawable {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final Drawable icon;
	private float radius;

	private RoundedColorDrawable(Drawable icon) {
		this.icon = icon;
	}

	public static RoundedColorDrawable create(Context context, int xmlResId) {
		Drawable icon = null;
		try {
			Resources res = context.getResources();
			// Any parse or resource error lands in the catch, and the drawable is then built
			// without an icon.
			icon = Drawable.createFromXml(res, res.getXml(xmlResId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new RoundedColorDrawable(icon);
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidateSelf();
	}

	public void setRadius(float radius) {
		this.radius = radius;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		rect.set(bounds);
		canvas.drawRoundRect(rect, radius, radius, paint);
		if (icon != null) {
			// The icon keeps its intrinsic size, capped by the bounds, or takes half the bounds
			// when it has no intrinsic size. For bounds 0,0-100x60 and a 48x48 icon: left is
			// 50-24=26 and top is 30-24=6. An icon reporting -1 gets 50x30.
			int width = icon.getIntrinsicWidth() > 0 ? Math.min(icon.getIntrinsicWidth(), bounds.width()) : bounds.width() / 2;
			int height = icon.getIntrinsicHeight() > 0 ? Math.min(icon.getIntrinsicHeight(), bounds.height()) : bounds.height() / 2;
			int left = bounds.centerX() - width / 2;
			int top = bounds.centerY() - height / 2;
			icon.setBounds(left, top, left + width, top + height);
			icon.draw(canvas);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		// Alpha is applied to both the rectangle and the icon; the colour filter below affects
		// only the rectangle.
		if (icon != null) icon.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Translucent, because the rounded corners and a partly transparent colour leave
		// see-through pixels.
		return PixelFormat.TRANSLUCENT;
	}
}
