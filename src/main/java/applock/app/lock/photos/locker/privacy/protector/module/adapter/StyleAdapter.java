/*
 * Feeds a list of style previews. Each cell shows an IconImageBean's drawable and shows the
 * checked overlay when isShown() is true. Cells are sized to half the screen width minus 24dp; the
 * first getView call measures the screen once through the hosting Activity and caches the result
 * in fields. Each bound cell is also saved as a PNG named after its style type unless that file
 * already exists, so the preview files build up as the list scrolls.
 */
package applock.app.lock.photos.locker.privacy.protector.module.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.bean.IconImageBean;
import applock.app.lock.photos.locker.privacy.protector.util.WallpaperUtils;

import java.io.File;
import java.util.List;

public class StyleAdapter extends BaseAdapter {
    private Context context;

    /**
     * -1 means not yet measured; getView fills both fields on first use and reuses them
     * afterwards.
     */
    private int itemHeight = -1;
    private int itemWidth = -1;

    private List<IconImageBean> styles;
    private LayoutInflater inflater;

    public StyleAdapter(Context context, List<IconImageBean> list) {
        this.context = context;
        this.styles = list;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static int dpToPx(float dp, Resources resources) {
        // The result is truncated toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static DisplayMetrics getScreenMetrics(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public float getAspectRatio() {
        // The context must be an Activity, or this cast fails. For example, a 1080x2340 screen
        // gives about 2.17.
        DisplayMetrics screenMetrics = getScreenMetrics((Activity) this.context);
        return ((float) screenMetrics.heightPixels) / ((float) screenMetrics.widthPixels);
    }

    /**
     * A null list shows as empty.
     */
    public int getCount() {
        if (this.styles == null) {
            return 0;
        }
        return this.styles.size();
    }

    public Object getItem(int i2) {
        return this.styles.get(i2);
    }

    public long getItemId(int i2) {
        return 0;
    }

    public View getView(int i2, View view, ViewGroup viewGroup) {
        View bitmapView;
        if (view == null) {
            bitmapView = this.inflater.inflate(R.layout.style_item_view, viewGroup, false);
        } else {
            bitmapView = view;
        }
        ImageView showBitmap = (ImageView) bitmapView.findViewById(R.id.style_showed_image);
        IconImageBean styleInfo = this.styles.get(i2);
        RelativeLayout selected = (RelativeLayout) bitmapView.findViewById(R.id.style_checked);
        RelativeLayout parent = (RelativeLayout) bitmapView.findViewById(R.id.style_holder_ly);
        if (this.itemWidth == -1 || this.itemHeight == -1) {
            // Half the width left after 24dp of margins. At 1080 px wide and density 3.0, 24dp is
            // 72 px, so the width is (1080 - 72) / 2 = 504.
            this.itemWidth = (getScreenMetrics((Activity) this.context).widthPixels - dpToPx(24.0f, this.context.getResources())) / 2;
            this.itemHeight = (int) (((float) this.itemWidth) * getAspectRatio());
        }
        selected.setVisibility(styleInfo.isShown() ? View.VISIBLE : View.GONE);
        showBitmap.setScaleType(ImageView.ScaleType.FIT_XY);
        showBitmap.setImageDrawable(styleInfo.getDrawable());
        // The holder's parent must be a LinearLayout, or this cast throws ClassCastException.
        ViewGroup.LayoutParams layoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
        layoutParams.width = this.itemWidth;
        // Keeps a 168:220 width-to-height ratio; a width of 504 gives 220 * 3.0 = 660 px.
        layoutParams.height = (int) (220.0f * (((float) layoutParams.width) / 168.0f));
        parent.setLayoutParams(layoutParams);
        // Only the first bind of each style type writes its PNG; later binds find the file and
        // skip the save.
        if (!new File(WallpaperUtils.getAllStylesDir(this.context) + "/styleitem_" + styleInfo.getType() + ".png").exists()) {
            WallpaperUtils.saveViewAsPng(this.context, showBitmap, "styleitem_" + styleInfo.getType());
        }
        return bitmapView;
    }
}
