package applock.app.lock.photos.locker.privacy.protector.util.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * Loads the app's icon font from the assets once, at application start, and keeps it. A missing or broken asset leaves the font null.
 */
public class FontLoader {
	private static Typeface typeface;

	public static void load(AssetManager assets, String path) {
		try {
			typeface = Typeface.createFromAsset(assets, path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
