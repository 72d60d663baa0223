package applock.app.lock.photos.locker.privacy.protector.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a wallpaper file (image or video) into a folder, under the last path segment of its
 * URL. It blocks, so callers run it on their own worker thread. While it reads it sends message 6
 * to the handler with the percent done (0-100) in arg1. The data goes to a ".tmp" file that is
 * renamed when complete, so a broken download never leaves a file under the final name.
 */
public class BitmapLoader {
	private static final int MSG_PROGRESS = 6;

	public static boolean downloadImage(String url, String dirPath, Handler handler) {
		return download(url, dirPath, handler);
	}

	public static boolean downloadVideo(String url, String dirPath, Handler handler) {
		return download(url, dirPath, handler);
	}

	private static boolean download(String url, String dirPath, Handler handler) {
		if (url == null || dirPath == null) {
			return false;
		}
		File dir = new File(dirPath);
		if (!dir.exists()) dir.mkdirs();
		File target = new File(dir, url.substring(url.lastIndexOf("/") + 1));
		File temp = new File(dir, target.getName() + ".tmp");
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			long total = connection.getContentLength();
			in = connection.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				done += read;
				if (total > 0 && handler != null) {
					int percent = (int) (done * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						handler.sendMessage(Message.obtain(handler, MSG_PROGRESS, percent, 0));
					}
				}
			}
			out.close();
			out = null;
			if (target.exists()) target.delete();
			return temp.renameTo(target);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null) out.close();
				if (in != null) in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (connection != null) connection.disconnect();
			if (temp.exists()) temp.delete();
		}
	}
}
