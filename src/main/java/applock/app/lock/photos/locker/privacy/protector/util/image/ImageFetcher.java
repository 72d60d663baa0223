package applock.app.lock.photos.locker.privacy.protector.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image over HTTP and decodes it. It blocks, so callers run it on a worker thread.
 * Returns null when the URL is empty, the request fails or the data is not an image.
 */
public class ImageFetcher {

	public static Bitmap loadBitmap(String url, BitmapFactory.Options options) {
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = connection.getInputStream();
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (connection != null) connection.disconnect();
		}
	}
}
