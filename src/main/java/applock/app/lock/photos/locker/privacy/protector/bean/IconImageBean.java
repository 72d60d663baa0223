/*
 * Builds the preview drawable for one unlock style from a type string and a numeric style id.
 * loadStyleBitmap first reuses a cached PNG from the styles directory. If there is none, it
 * renders a grid bitmap from icons and a line colour chosen by type, keeps it as the drawable and
 * writes it to the cache. A type that matches no built-in entry is looked up as a directory under
 * /sdcard/shapeRoot.
 */
package applock.app.lock.photos.locker.privacy.protector.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.WallpaperUtils;
import applock.app.lock.photos.locker.privacy.protector.view.LionImageView.LionLockView;
import applock.app.lock.photos.locker.privacy.protector.view.LionImageView.shader.LockShader;
import applock.app.lock.photos.locker.privacy.protector.view.LionImageView.shader.LockShaderConfig;

import java.io.File;

public class IconImageBean {

    //style id
    private int styleId;
    //图片类型
    private String type;
    //样式预览图
    private Drawable drawable;

    //未解锁的线颜色
    private int commonLineColor;
    //解锁错误或者成功的线颜色
    private int errorLineColor;

    //是否显示icon图标
    private boolean shown;

    //上下文
    private Context context;

    /**
     * This constructor sets no context and loads no bitmap, so getDrawable, getType and the decode
     * helpers have nothing to work with on such an instance.
     */
    public IconImageBean() {
    }

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param type    类型
     * @param styleId 样式id
     * @param show    是否显示
     */
    public IconImageBean(Context context, String type, int styleId, boolean show) {
        // context and type must be stored before loadStyleBitmap, because the decode and colour
        // helpers read both fields. Loading runs inside the constructor, so creating an instance
        // may read files, render views and write a cache file.
        this.context = context;
        this.type = type;
        // Both line-colour fields hold colour resource ids, not resolved colours, and in this
        // class they are only read by toString.
        commonLineColor = R.color.whitesmoke;
        errorLineColor = android.R.color.holo_red_dark;
        this.styleId = styleId;
        shown = show;
        loadStyleBitmap(context);
    }

    /**
     * 获取未点击小图标
     *
     * @param type 类型
     * @return
     */
    private Bitmap decodeNormalBitmap(String type) {
        // Returns the unpressed icon for a type. Built-in pattern and number types decode a
        // drawable resource, and the two _normal types render a LionLockView into a bitmap. Any
        // other type reads normal.png from a directory named after the type. The result is null
        // when no branch produces an image.
        Bitmap bitmap = null;
        // The default pattern type reuses the pattern1 resources.
        if ("lionmobi.ezlocker.unlock_type_pattern_default".equals(type)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pattern1_common);
        } else if ("lionmobi.ezlocker.unlock_type_pattern_normal".equals(type)) {
            // The anonymous subclass overrides createPathHelper to supply a CIRCLE2 config with a
            // white stroke of width 24 and a white fill, and captureView turns that view into the
            // bitmap.
            bitmap = WallpaperUtils.captureView(new LionLockView(context) {
                @Override
                protected LockShader createPathHelper() {
                    LockShaderConfig shaderConfig = new LockShaderConfig(ShapeType.CIRCLE2.ordinal(), false);
                    shaderConfig.setStrokeColor(Color.parseColor("#ffffff"));
                    shaderConfig.setStrokeWidth(24);
                    shaderConfig.setFillColor(Color.parseColor("#ffffff"));
                    return shaderConfig;
                }
            });
        } else if ("lionmobi.ezlocker.unlock_type_pattern1".equals(type)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pattern1_common);
        } else if ("lionmobi.ezlocker.unlock_type_pattern2".equals(type)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pattern2_common);
        } else if ("lionmobi.ezlocker.unlock_type_pattern3".equals(type)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pattern3_common);
        } else if ("lionmobi.ezlocker.unlock_type_pattern4".equals(type)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pattern4_common);
        } else if ("lionmobi.ezlocker.unlock_type_number_normal".equals(type)) {
            // The number variant uses CIRCLE with a thin white stroke of width 4 and a fully
            // transparent fill.
            bitmap = WallpaperUtils.captureView(new LionLockView(context) {
                @Override
                protected LockShader createPathHelper() {
                    LockShaderConfig shaderConfig = new LockShaderConfig(ShapeType.CIRCLE.ordinal(), false);
                    shaderConfig.setStrokeColor(Color.parseColor("#ffffff"));
                    shaderConfig.setStrokeWidth(4);
                    shaderConfig.setFillColor(Color.parseColor("#00000000"));
                    return shaderConfig;
                }
            });
        } else if ("lionmobi.ezlocker.unlock_type_number1".equals(type)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.number1_common);
        } else if ("lionmobi.ezlocker.unlock_type_number2".equals(type)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.number2_common);
        } else if ("lionmobi.ezlocker.unlock_type_number3".equals(type)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.number3_common);
        } else if ("lionmobi.ezlocker.unlock_type_number4".equals(type)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.number4_common);
        } else {
            // try loading it from sdcard
            File maskFile = new File("/sdcard/shapeRoot/" + type);
            // Only a directory counts here; a plain file with the type's name is skipped, and the
            // method returns null.
            if (maskFile.exists() && maskFile.isDirectory()) {
                bitmap = BitmapFactory.decodeFile(maskFile.getAbsoluteFile() + File.separator + "normal.png");
            }
        }
        return bitmap;
    }

    /**
     * 加载
     *
     * @param context 上下文实例
     */
    private void loadStyleBitmap(Context context) {
        // Any exception, such as a failed decode or save, is printed and leaves drawable
        // unchanged, which is null on first load.
        try {
            // check image cache
            File styleCacheFile = new File(WallpaperUtils.getAllStylesDir(context) + "/" + "styleitem_" + type + ".png");
            if (styleCacheFile.exists() && styleCacheFile.isFile()) {
                drawable = new BitmapDrawable(BitmapFactory.decodeFile(styleCacheFile.getAbsolutePath()));
            } else {
                Bitmap b = null;
                // generating style bitmap
                if (17 == styleId) {
                    // The four entries 0, 1, 4 and 7 go to the linked grid with size argument 400,
                    // together with both icons and the resolved line colour.
                    String numbers[] = "0,1,4,7".split(",");
                    b = WallpaperUtils.createLinkedGridBitmap(numbers, 400, decodeNormalBitmap(type), decodePressedBitmap(type), getLineColor(type));
                } else if (1 == styleId) {
                    // Twelve entries, 0 through 11, go to the number grid. This branch uses only
                    // the unpressed icon and passes a colour resource id, unlike the linked
                    // branch, which passes a resolved colour.
                    String[] nums = "0,1,2,3,4,5,6,7,8,9,10,11".split(",");
                    b = WallpaperUtils.createNumberGridBitmap(nums, 400, decodeNormalBitmap(type), R.color.whitesmoke);
                }

                // The bitmap is saved only when one was built, so a later load of the same type
                // reads the cached file instead of rendering again.
                if (b != null) {
                    drawable = new BitmapDrawable(b);
                    WallpaperUtils.saveBitmap(b, styleCacheFile.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取选中状态的小图标
     *
     * @param type 类型
     * @return
     */
    private Bitmap decodePressedBitmap(String type) {
        // Follows decodeNormalBitmap for the pressed state, using the select and press resources.
        // For the number _normal type it uses a translucent dark stroke of width 6 with a matching
        // fill. The pattern _normal render and the directory fallback are the same as in the
        // unpressed version.
        Bitmap bitmap = null;
        if ("lionmobi.ezlocker.unlock_type_pattern_default".equals(type)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pattern1_select);
        } else if ("lionmobi.ezlocker.unlock_type_pattern_normal".equals(type)) {
            bitmap = WallpaperUtils.captureView(new LionLockView(context) {
                @Override
                protected LockShader createPathHelper() {
                    LockShaderConfig shaderConfig = new LockShaderConfig(ShapeType.CIRCLE2.ordinal(), false);
                    shaderConfig.setStrokeColor(Color.parseColor("#ffffff"));
                    shaderConfig.setStrokeWidth(24);
                    shaderConfig.setFillColor(Color.parseColor("#ffffff"));
                    return shaderConfig;
                }
            });
        } else if ("lionmobi.ezlocker.unlock_type_pattern1".equals(type)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pattern1_select);
        } else if ("lionmobi.ezlocker.unlock_type_pattern2".equals(type)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pattern2_select);
        } else if ("lionmobi.ezlocker.unlock_type_pattern3".equals(type)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pattern3_select);
        } else if ("lionmobi.ezlocker.unlock_type_pattern4".equals(type)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pattern4_select);
        } else if ("lionmobi.ezlocker.unlock_type_number_normal".equals(type)) {
            bitmap = WallpaperUtils.captureView(new LionLockView(context) {
                @Override
                protected LockShader createPathHelper() {
                    LockShaderConfig shaderConfig = new LockShaderConfig(ShapeType.CIRCLE.ordinal(), false);
                    shaderConfig.setStrokeColor(Color.parseColor("#66000000"));
                    shaderConfig.setStrokeWidth(6);
                    shaderConfig.setFillColor(Color.parseColor("#66000000"));
                    return shaderConfig;
                }
            });
        } else if ("lionmobi.ezlocker.unlock_type_number1".equals(type)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.number1_press);
        } else if ("lionmobi.ezlocker.unlock_type_number2".equals(type)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.number2_press);
        } else if ("lionmobi.ezlocker.unlock_type_number3".equals(type)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.number3_press);
        } else if ("lionmobi.ezlocker.unlock_type_number4".equals(type)) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.number4_press);
        } else {
            // try loading it from sdcard
            File maskFile = new File("/sdcard/shapeRoot/" + type);
            if (maskFile.exists() && maskFile.isDirectory()) {
                bitmap = BitmapFactory.decodeFile(maskFile.getAbsoluteFile() + File.separator + "normal.png");
            }
        }
        return bitmap;
    }

    /**
     * 返回线的颜色
     *
     * @param type
     * @return
     */
    private int getLineColor(String type) {
        // Only pattern1 to pattern4 have their own line colour; every other type, including the
        // default and _normal types, falls back to this resource. The id is resolved to a colour
        // value before it is returned.
        int resId = R.color.unlock_btn_number_normal_backdel_color;
        if ("lionmobi.ezlocker.unlock_type_pattern1".equals(type)) {
            resId = R.color.unlock_btn_pattern1_common_line;
        } else if ("lionmobi.ezlocker.unlock_type_pattern2".equals(type)) {
            resId = R.color.unlock_btn_pattern2_common_line;
        } else if ("lionmobi.ezlocker.unlock_type_pattern3".equals(type)) {
            resId = R.color.unlock_btn_pattern3_common_line;
        } else if ("lionmobi.ezlocker.unlock_type_pattern4".equals(type)) {
            resId = R.color.unlock_btn_pattern4_common_line;
        }

        return context.getResources().getColor(resId);
    }

    public String getType() {
        return type;
    }


    /**
     * shown is only stored and read back; it has no effect on how the drawable is built.
     */
    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getStyleId() {
        return styleId;
    }

    /**
     * Includes the context, the type and both line-colour resource ids, but leaves out styleId,
     * shown and drawable.
     */
    @Override
    public String toString() {
        return "IconImageBean{" +
                "mContext=" + context +
                ", type='" + type + '\'' +
                ", commoneLineColor=" + commonLineColor +
                ", errorLineColor=" + errorLineColor +
                '}';
    }
}
