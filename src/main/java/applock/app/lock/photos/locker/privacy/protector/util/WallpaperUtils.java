/*
 * Builds password preview images and manages lock-screen wallpaper files and settings.
 * createNumberGridBitmap and createLinkedGridBitmap turn the password strings into cell indexes
 * with toIntList and find the other cells with getMissingNumbers. Both draw the two kinds of cell
 * onto a grid bitmap, center it on a translucent black backdrop and mask the result with
 * roundCorners. The save methods compress bitmaps or captured views to PNG, and the directory
 * getters all derive from getFilesDirPath. Most remaining methods read and write wallpaper paths,
 * type and sound flags in two SharedPreferences groups from SharedPrefsHelper.
 */
package applock.app.lock.photos.locker.privacy.protector.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.bean.LockSettings;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class WallpaperUtils {

    /**
     * Truncates toward zero: 10 dip at density 2.75 is 27.5 and returns 27.
     */
    public static int dipToPixels(float dip, Resources r) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
    }

    /**
     * Clips the bitmap to a rounded rectangle of its own size, using padding as the corner radius
     * in pixels. The result goes into a new ARGB_8888 bitmap, and the input is neither changed nor
     * recycled.
     */
    public static Bitmap roundCorners(Bitmap bitmap, int padding) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        // Only the alpha of this gray matters: SRC_IN below keeps the bitmap's pixels where the
        // rounded shape is opaque, so the color itself never shows.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final int roundPx = padding;

        paint.setAntiAlias(true);
        // Starts fully transparent so the corners outside the rounded shape stay transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Draws the view into a bitmap through its drawing cache after measuring it with no size
     * limits and laying it out at that measured size at 0,0. Any exception is printed and null is
     * returned.
     */
    public static Bitmap captureView(View v) {
        Bitmap clipBMP = null;

        try {
            v.setDrawingCacheEnabled(true);
            v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

            int cacheColor = v.getDrawingCacheBackgroundColor();
            // The cache is rendered on a transparent background. A cache built with a different
            // background color is dropped first so that it gets rebuilt.
            v.setDrawingCacheBackgroundColor(0);

            if (cacheColor != 0) {
                v.destroyDrawingCache();
            }
            v.buildDrawingCache();
            // The cache bitmap belongs to the view and is discarded when caching is turned off on
            // the next line, so a copy is returned.
            clipBMP = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clipBMP;
    }

    /**
     * Draws a 3×4 keypad preview of a password. Password cells get bitmapItem with their digit on
     * it, other cells show only their number, and cells 9 and 11 stay empty. The grid is width by
     * width*4/3 and sits on a translucent black backdrop 100 pixels wider, rounded with radius 14.
     * Each password string must parse as a cell index from 0 to 11.
     */
    public static Bitmap createNumberGridBitmap(String[] password, int width, Bitmap bitmapItem, int backgroundImage) {
        List<Integer> position = toIntList(password);
        int height = (int) (width / 3.0 * 4);

        // One translucent black pixel (alpha 0x66) for each pixel of the (width+100) by
        // (width+100)*4/3 backdrop built below; for width 360 that is 460×613 = 281,980 entries.
        int[] colors = new int[(width + 100) * (int) ((width + 100) * 4 / 3.0)];
        for (int i = 0; i < (width + 100) * (int) ((width + 100) * 4 / 3.0); i++) {
            colors[i] = Color.parseColor("#66000000");
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(width / 9);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#ffffff"));

        Paint itemPaint = new Paint();
        itemPaint.setAntiAlias(true);

        Paint paintCircle = new Paint();
        paintCircle.setColor(Color.parseColor("#ffffff"));
        paintCircle.setAntiAlias(true);

        // Icons are four itemWidth units square, two thirds of a cell: for width 360 a cell is 120
        // px, itemWidth is 20 and each icon is 80 px.
        int itemWidth = width / 18;
        List<Integer> missingPos = getMissingNumbers(position);
        for (int pos : missingPos) {
            int x, y;
            // Non-password numbers are centered horizontally on their cell with the baseline at
            // the cell's middle. For width 360, cell 4 gets x = 60 + 120 = 180 and y = 60 + 120 =
            // 180 and shows 5.
            x = (width / 3) / 2 + (pos % 3) * width / 3;
            y = width / 3 / 2 + (pos / 3) * width / 3;
            if (pos == 9 || pos == 11) {
                continue;
            } else {
                canvas.drawText(String.valueOf(pos + 1), x, y, paint);
            }
        }

        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        for (int pos : position) {
            if(pos == 9 || pos == 11) continue;
            // Password icons start 25 px into their column, and rows step by 0.8 of a cell below a
            // half-cell top offset. For width 360, cell 4 gives x = 145 and y = 96 + 60 = 156, an
            // 80 px square from 145,156 to 225,236.
            int x = (pos % 3) * width / 3 + 25;
            int y = (int) (0.8 * (pos / 3) * width / 3.0) + (width / 3) / 2;

            Rect rect = new Rect(x, y, x + itemWidth * 4, y + itemWidth * 4);

            // Centers the text vertically in the icon square: the midpoint of rect minus the
            // midpoint of the font's top and bottom.
            int baseline = (rect.bottom + rect.top - fmi.bottom - fmi.top) / 2;

            // draw bitmap
            Rect src = new Rect();
            Rect dest = new Rect();

            src.top = 0;
            src.left = 0;
            src.right = bitmapItem.getWidth();
            src.bottom = bitmapItem.getHeight();

            dest.top = rect.top;
            dest.left = rect.left;
            dest.right = rect.right;
            dest.bottom = rect.bottom;
            canvas.drawBitmap(bitmapItem, src, dest, itemPaint);

            // Displayed digits are index + 1, except index 10, the bottom middle key, which shows
            // 0.
            int drawText = pos;
            if(drawText + 1 == 11){
                drawText = 0;
            }else{
                drawText = drawText + 1;
            }
            canvas.drawText(String.valueOf(drawText), rect.centerX(), baseline, paint);
        }

        canvas.save();
        canvas.restore();

        // The grid is composited centered on the backdrop: 50 px margin left and right, and for
        // width 360 a gap of (613 − 480) / 2 = 66 px above.
        Bitmap temp = Bitmap.createBitmap(width + 100, (int) ((width + 100) * 4 / 3.0), Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(temp);
        Bitmap temp2 = Bitmap.createBitmap(colors, width + 100, (int) ((width + 100) * 4 / 3.0), Bitmap.Config.ARGB_8888);
        canvas2.drawBitmap(temp2, 0, 0, null);
        // Each source bitmap is recycled once its pixels are drawn into temp; bitmapItem, owned by
        // the caller, is left alone.
        temp2.recycle();
        canvas2.drawBitmap(bitmap, 50, (int) ((int) ((width + 100) * 4 / 3.0) - height) / 2, null);

        bitmap.recycle();

        canvas2.save();
        canvas2.restore();
        return roundCorners(temp, 14);
    }

    /**
     * Draws a pattern-lock preview on a 3×3 grid. Cells not in the password get bitmapNormal, and
     * consecutive password cells are joined by lineColor lines in password order. Each password
     * cell then gets bitmapRight on top, covering the line ends. The square width×width grid is
     * centered on a translucent backdrop width+100 wide and (width+100)*4/3 high, then rounded
     * with radius 14.
     */
    public static Bitmap createLinkedGridBitmap(String[] password, int width, Bitmap bitmapNormal, Bitmap bitmapRight, int lineColor) {
        List<Integer> position = toIntList(password);
        int height = (int) ((width + 100) * 4 / 3.0);

        int[] colors = new int[(width + 100) * height];
        for (int i = 0; i < (width + 100) * height; i++) {
            colors[i] = Color.parseColor("#66000000");
        }

        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(lineColor);
        // Line thickness comes from integer division: width 360 gives 20 / 3 = 6 px.
        paint.setStrokeWidth(width / 18 / 3);

        Paint itemPaint = new Paint();
        itemPaint.setAntiAlias(true);

        int itemWidth = width / 18;
        List<Integer> missingPos = getMissingNumbers(position);
        for (int pos : missingPos) {
            // Every cell square starts 25 px into its cell and is 4 × width/18 wide. For width
            // 360, cell 4 spans 145 to 225 both ways, with its center at 185,185.
            int x = (pos % 3) * width / 3 + 25;
            int y = (pos / 3) * width / 3 + 25;

            Rect rect = new Rect(x, y, x + itemWidth * 4, y + itemWidth * 4);

            Rect src = new Rect();
            Rect dest = new Rect();

            src.top = 0;
            src.left = 0;
            src.right = bitmapNormal.getWidth();
            src.bottom = bitmapNormal.getHeight();

            dest.top = rect.top;
            dest.left = rect.left;
            dest.right = rect.right;
            dest.bottom = rect.bottom;
            canvas.drawBitmap(bitmapNormal, src, dest, itemPaint);
        }

        int previousCenter[] = new int[2];
        // The first password cell only records its center. Each later cell draws a line from the
        // previous center to its own, so n cells give n − 1 segments.
        int index = 1;
        for (int pos : position) {
            int x = (pos % 3) * width / 3 + 25;
            int y = (pos / 3) * width / 3 + 25;
            Rect rect = new Rect(x, y, x + itemWidth * 4, y + itemWidth * 4);
            if (index > 1) {
                canvas.drawLine(previousCenter[0], previousCenter[1], rect.centerX(), rect.centerY(), paint);
            }
            previousCenter[0] = rect.centerX();
            previousCenter[1] = rect.centerY();
            index++;
        }

        // Drawn after the lines so the highlighted icons cover the ends of the segments.
        for (int pos : position) {
            int x = (pos % 3) * width / 3 + 25;
            int y = (pos / 3) * width / 3 + 25;
            Rect rect = new Rect(x, y, x + itemWidth * 4, y + itemWidth * 4);

            // draw bitmap
            Rect src = new Rect();
            Rect dest = new Rect();

            src.top = 0;
            src.left = 0;
            src.right = bitmapRight.getWidth();
            src.bottom = bitmapRight.getHeight();

            dest.top = rect.top;
            dest.left = rect.left;
            dest.right = rect.right;
            dest.bottom = rect.bottom;
            canvas.drawBitmap(bitmapRight, src, dest, itemPaint);
        }
        canvas.save();
        canvas.restore();

        Bitmap temp = Bitmap.createBitmap(width + 100, height, Bitmap.Config.ARGB_4444);
        Canvas canvas2 = new Canvas(temp);
        Bitmap temp2 = Bitmap.createBitmap(colors, width + 100, height, Bitmap.Config.ARGB_4444);
        canvas2.drawBitmap(temp2, 0, 0, null);
        temp2.recycle();
        // Centered vertically on the backdrop: for width 360, (613 − 360) / 2.0 = 126.5, truncated
        // to 126.
        canvas2.drawBitmap(bitmap, 50, (int) ((height - width) / 2.0), null);

        bitmap.recycle();

        canvas2.save();
        canvas2.restore();
        return roundCorners(temp, 14);
    }

    /**
     * Looks up an app's icon by package name. An empty or null name, an unknown package or any
     * thrown error yields null. GET_UNINSTALLED_PACKAGES also matches packages that were removed
     * but kept their data.
     */
    public static Drawable getAppIcon(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }

        Drawable appIcon = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info != null) {
                appIcon = info.loadIcon(pm);
            }
        } catch (Exception e) {
        } catch (Throwable t) {
        }

        return appIcon;
    }

    /**
     * Captures the view and writes it as name.png in the allstyles directory, but only while
     * external storage reports MEDIA_MOUNTED. The directory is not created here. Write errors are
     * printed, not returned, and the given view is returned unchanged.
     */
    public static View saveViewAsPng(Context context, View v, String name) {
        Bitmap bitmap = captureView(v);
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            FileOutputStream fOut = null;
            try {
                File file = new File(WallpaperUtils.getAllStylesDir(context) + File.separator + name + ".png");
                fOut = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return v;
    }

    /**
     * Absolute path of the app's private files directory, or an empty string for a null context;
     * the directory getters below build on it.
     */
    public static String getFilesDirPath(Context context) {
        if (context != null) {
            return context.getFilesDir().getAbsolutePath();
        } else {
            return "";
        }
    }


    /**
     * Returns, in ascending order, each index from 0 to 11 that is absent from existNumbers,
     * including 9 and 11; createNumberGridBitmap skips those two cells itself. For [0, 4] it gives
     * 1, 2, 3, 5, 6, 7, 8, 9, 10, 11.
     */
    public static List<Integer> getMissingNumbers(List<Integer> existNumbers) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            if (!existNumbers.contains(i)) {
                if (i == 9 && i == 11) continue;
                result.add(i);
            }
        }
        return result;
    }

    /**
     * Parses each string as a decimal int, in order: {"3", "0"} gives [3, 0]. A null or
     * non-numeric entry throws NumberFormatException to the caller.
     */
    public static List<Integer> toIntList(String[] values) {
        List<Integer> result = new ArrayList<>();
        for (String value : values) {
            result.add(Integer.parseInt(String.valueOf(value)));
        }
        return result;
    }

    /**
     * Creates only the last path level with mkdir, so the parent must already exist. A null or
     * empty path is ignored, and a failure is silent.
     */
    public static void ensureDirectory(String dirPath) {
        if ((dirPath != null) && !"".equals(dirPath)) {
            File appDir = new File(dirPath);
            if (!appDir.exists() || !appDir.isDirectory()) {
                appDir.mkdir();
            }
        }
    }

    /**
     * 将位图保存为图片
     *
     * @param bitmap 位图
     * @param path      图片路径
     * @return 是否成功
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        // Overwrites any file at path with a PNG. True means compressing and flushing ran without
        // an exception; quality 100 has no effect on the lossless PNG format.
        boolean result = false;
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(path, false));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean saveBlurredBitmap(Context context, Bitmap bitmap, String path){
        boolean result = false;
        BufferedOutputStream bos = null;
        try {
            // The saved image is blurred with radius 24 at 40% scale. A 1080×1920 input is written
            // as 432×768. The file is opened only once the blur has worked.
            Bitmap blurredBitmap = BitmapBlurrer.blurBitmap(context, bitmap, 24);
            bos = new BufferedOutputStream(new FileOutputStream(path, false));
            blurredBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }



    /**
     * Thumbnails live under the VR images directory. The trailing slash lets callers append a file
     * name directly.
     */
    public static String getThumbDir(Context context){
        return WallpaperUtils.getOnlineVRImagesDir(context) + "/thumb/";
    }
    /**
     * Creates the whole thumbnail directory chain if needed, then overwrites thumbDir + fileName
     * with a PNG. Returns true only when no step threw.
     */
    public static boolean saveThumbnail(Context context, Bitmap bitmap, String fileName) {
        boolean result = false;
        BufferedOutputStream bos = null;
        try {
            String thumbPath = getThumbDir(context);
            File file = new File(thumbPath);
            if (!file.exists()) file.mkdirs();

            bos = new BufferedOutputStream(new FileOutputStream(thumbPath + fileName, false));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isWallpaperFileExists(Context context, LockSettings settings){
        // Only the part after the last slash names the local file: "a/b/c.jpg" gives "c.jpg". A
        // name with no slash is kept whole, since lastIndexOf returns −1.
        String fileName = settings.name.substring(settings.name.lastIndexOf("/")+1, settings.name.length());
        String path = null;
        // type selects the folder: 100 for images, 102 for VR images, 103 for videos. Any other
        // value returns false.
        if(settings.type == 100){
            path = WallpaperUtils.getOnlineImagesDir(context) + File.separator + fileName;
        }else if(settings.type == 102){
            path = WallpaperUtils.getOnlineVRImagesDir(context) + File.separator + fileName;
        }else if(settings.type == 103){
            // No separator is added here because the videos directory already ends with a slash.
            path = WallpaperUtils.getOnlineVideosDir(context) + fileName;
        }
        if(!TextUtils.isEmpty(path)){
            File file = new File(path);
            if(file.exists() && file.isFile()) return true;
        }
        return false;
    }

    private static final String ONLINE_IMAGES = "/onlineImages";
    public static String getOnlineImagesDir(Context context) {
        return WallpaperUtils.getFilesDirPath(context) + ONLINE_IMAGES;
    }

    /**
     * Creates every missing directory on the path; an existing path is left as it is.
     */
    public static void createDirectories(String path){
        File file = new File(path);
        if(!file.exists()) file.mkdirs();
    }


    /**
     * Stores both current wallpaper paths in the local state preferences in one synchronous
     * commit, so both are saved or neither is. Returns the commit result.
     */
    public static boolean saveWallpaperPaths(Context context, String normalPath, String blurPath){
        return SharedPrefsHelper.getLocalStatePrefs(context).edit()
                .putString("current_wallpaper_normal_path", normalPath)
                .putString("current_wallpaper_blur_path", blurPath)
                .commit();
    }

    private static final String ONLINE_VR_IMAGES = "/onlineVRImages";

    public static String getOnlineVRImagesDir(Context context) {
        return WallpaperUtils.getFilesDirPath(context) + ONLINE_VR_IMAGES;
    }


    private static final String ALL_STYLES = "/allstyles";
    /**
     * For a null context this returns an empty string instead of a root-level "/allstyles".
     */
    public static String getAllStylesDir(Context context) {
        String dirPath = WallpaperUtils.getFilesDirPath(context);
        if (dirPath == null || "".equals(dirPath))
            return "";

        return WallpaperUtils.getFilesDirPath(context) + ALL_STYLES;
    }

    public static String getWallpaperType(Context context) {
        // Falls back to "common_type" when no type was saved.
        return SharedPrefsHelper.getLocalSettingPrefs(context).getString("settings_wallpaper_type", "common_type");
    }

    public static boolean saveWallpaperType(Context context, String type) {
        return SharedPrefsHelper.getLocalSettingPrefs(context).edit().putString("settings_wallpaper_type", type).commit();
    }

    public static String getLivePath(Context context) {
        return SharedPrefsHelper.getLocalSettingPrefs(context).getString("settings_live_path", "");
    }

    /**
     * Writes the live blur path and the live path in two separate commits. The non-short-circuit &
     * runs the second commit even if the first fails, and true means both succeeded.
     */
    public static boolean saveLivePaths(Context context, String livePath, String blurPath) {
        boolean result =  SharedPrefsHelper.getLocalSettingPrefs(context).edit().putString("current_wallpaper_live_blur_path", blurPath).commit();
        result = result & SharedPrefsHelper.getLocalSettingPrefs(context).edit().putString("settings_live_path", livePath).commit();
        return result;
    }

    /**
     * Same as saveLivePaths, but clears the stored live blur path to an empty string.
     */
    public static boolean saveLivePath(Context context, String livePath) {
        boolean result =  SharedPrefsHelper.getLocalSettingPrefs(context).edit().putString("current_wallpaper_live_blur_path", "").commit();
        result = result & SharedPrefsHelper.getLocalSettingPrefs(context).edit().putString("settings_live_path", livePath).commit();
        return result;
    }

    public static boolean saveLiveVoiceState(Context context, boolean voiceState) {
        return SharedPrefsHelper.getLocalSettingPrefs(context).edit().putBoolean("settings_live_voice_state", voiceState).commit();
    }

    public static boolean saveHomeLiveVoiceState(Context context, boolean voiceState) {
        return SharedPrefsHelper.getLocalSettingPrefs(context).edit().putBoolean("settings_home_live_voice_state", voiceState).commit();
    }

    /**
     * Both live sound flags default to false until saved. They live in the settings preferences,
     * while the video's own flag below is kept in the state preferences.
     */
    public static boolean isLiveVoiceEnabled(Context context) {
        return SharedPrefsHelper.getLocalSettingPrefs(context).getBoolean("settings_live_voice_state", false);
    }

    public static boolean isHomeLiveVoiceEnabled(Context context) {
        return SharedPrefsHelper.getLocalSettingPrefs(context).getBoolean("settings_home_live_voice_state", false);
    }


    private static final String ONLINE_VIDEOS = "/onlineVideos/";
    public static String getOnlineVideosDir(Context context) {
        return WallpaperUtils.getFilesDirPath(context) + ONLINE_VIDEOS;
    }

    public static boolean hasVideoVoice(Context context) {
        return SharedPrefsHelper.getLocalStatePrefs(context).getBoolean("current_video_hasvoice", false);
    }

    public static boolean saveVideoHasVoice(Context context, boolean hasVoice) {
        return SharedPrefsHelper.getLocalStatePrefs(context).edit().putBoolean("current_video_hasvoice", hasVoice).commit();
    }

    public static void shareApp(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // The share text is the share_text_des string followed directly by the package name, with
        // no separator. The chooser titled "Share" lets the user pick the target app.
        share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text_des) + context.getPackageName());
        share.setType("text/plain");
        context.startActivity(Intent.createChooser(share, "Share"));
    }
}
