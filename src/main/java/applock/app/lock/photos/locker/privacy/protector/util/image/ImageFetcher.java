package applock.app.lock.photos.locker.privacy.protector.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image over HTTP and decodes it. It blocks, so callers run it on a worker thread.
 * Returns null when the server answers with an error or the data is not an image; a failed
 * connection throws.
 */
public class ImageFetcher {

	public static Bitmap loadBitmap(String url, BitmapFactory.Options options) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
