package applock.app.lock.photos.locker.privacy.protector.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.bean.LockSettings;
import applock.app.lock.photos.locker.privacy.protector.bean.StyleGroup;

/**
 * Client of the app's wallpaper and password-recovery server. Blocking calls: run them off the
 * main thread (RemoteDataLoader and LockCoverView do). Plain JSON over HTTP; the base URL is the
 * string resource server_url and ends with "/". Every request body and response is a UTF-8 JSON
 * object; the server answers HTTP 200 with {"code":0,...} on success, anything else is a failure.
 *
 * <pre>
 * GET  {base}wallpapers?page=P&amp;size=N[&amp;type=T]
 *      page counts from 1, size is the page size, type (100 image, 103 video) filters by kind;
 *      without type, all kinds. Answer:
 *      {"code":0,"total":M,"items":[{"id":1001,"type":100,"url":"files/1001.jpg",
 *       "thumb":"files/1001_thumb.jpg","author":"Ann","likes":5,"sound":false}, ...]}
 *      A page shorter than size is the last one. url and thumb may be absolute or relative to
 *      the base URL. Each item becomes a LockSettings: id -&gt; id, type -&gt; type,
 *      url -&gt; name, thumb -&gt; tag, author -&gt; author, likes -&gt; likeCount, sound -&gt; hasVoice
 *      (the video has sound).
 * POST {base}wallpapers/like     {"id":1001,"like":true}   like (true) or unlike (false);
 *      answer {"code":0,"likes":6}.
 * POST {base}wallpapers/delete   {"id":1001}   delete report of a wallpaper (RemoteDataLoader
 *      .removeRecord; WallpaperPerviewActivity sends it when the user downloads the wallpaper);
 *      answer {"code":0}.
 * POST {base}password/email      {"email":"a@b.c","password":"1234","mode":1,"package":"..."}
 *      mails the unlock secret to the recovery address; mode 1 = PIN, 2 = pattern (the pattern
 *      as PatternView.getPatternString gives it); answer {"code":0} when the mail was sent.
 * </pre>
 * Failures (no connection, HTTP error, bad JSON, code != 0) give null items / null list / false;
 * RemoteDataLoader turns them into its error codes (999 no network, 998 no data).
 */
public class EmailSender {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * One page of wallpapers of one kind (SortActivity). The result is never null: it carries
     * type and page (as count), and items (an ArrayList) is null when the request failed.
     * The third argument (0 from SortActivity) is not part of the protocol.
     */
    public static StyleGroup fetchResponse(Context context, int page, int size, int reserved, int type) {
        StyleGroup group = new StyleGroup();
        group.count = page;
        group.type = type;
        group.items = requestWallpapers(context, "wallpapers?page=" + page + "&size=" + size + "&type=" + type);
        return group;
    }

    /** One page of wallpapers of all kinds (WallpaperFragment, SelectBgActivity); null on failure. */
    public static List<LockSettings> fetchItemList(Context context, int page, int size) {
        return requestWallpapers(context, "wallpapers?page=" + page + "&size=" + size);
    }

    /** Reports the wallpaper id to the server's delete list; the answer is ignored. */
    public static void deleteRecord(Context context, long id) {
        try {
            JSONObject body = new JSONObject();
            body.put("id", id);
            request(context, "POST", "wallpapers/delete", body);
        } catch (Exception e) {
        }
    }

    /** Likes (true) or unlikes (false) the wallpaper; the answer is ignored. */
    public static void updateRecord(Context context, boolean like, long id) {
        try {
            JSONObject body = new JSONObject();
            body.put("id", id);
            body.put("like", like);
            request(context, "POST", "wallpapers/like", body);
        } catch (Exception e) {
        }
    }

    /** Asks the server to mail the secret to the recovery address; true when it was sent. */
    public static boolean sendPasswordEmail(Context context, String email, String password, int mode) {
        try {
            JSONObject body = new JSONObject();
            body.put("email", email);
            body.put("password", password);
            body.put("mode", mode);
            body.put("package", context.getPackageName());
            return request(context, "POST", "password/email", body) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static ArrayList<LockSettings> requestWallpapers(Context context, String pathAndQuery) {
        try {
            JSONObject response = request(context, "GET", pathAndQuery, null);
            if (response == null) {
                return null;
            }
            JSONArray array = response.getJSONArray("items");
            String base = getBaseUrl(context);
            ArrayList<LockSettings> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                LockSettings settings = new LockSettings();
                settings.id = item.getLong("id");
                settings.type = item.getInt("type");
                settings.name = resolve(base, item.optString("url", ""));
                settings.tag = resolve(base, item.optString("thumb", ""));
                settings.author = item.optString("author", "");
                settings.likeCount = item.optInt("likes", 0);
                settings.hasVoice = item.optBoolean("sound", false);
                items.add(settings);
            }
            return items;
        } catch (Exception e) {
            return null;
        }
    }

    private static String getBaseUrl(Context context) {
        String base = context.getString(R.string.server_url);
        return base.endsWith("/") ? base : base + "/";
    }

    private static String resolve(String base, String url) throws IOException {
        if (url.length() == 0 || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return new URL(new URL(base), url).toString();
    }

    /**
     * Sends one request and returns the answer object when the server said HTTP 200 and code 0,
     * otherwise null.
     */
    private static JSONObject request(Context context, String method, String pathAndQuery, JSONObject body)
            throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(getBaseUrl(context) + pathAndQuery).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                byte[] bytes = body.toString().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            JSONObject response = new JSONObject(readAll(connection.getInputStream()));
            return response.optInt("code", -1) == 0 ? response : null;
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
