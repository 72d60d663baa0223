/*
 * Binds AppInfoItem rows for the guide screen, each showing the app's icon, title and a lock
 * toggle, with top and bottom views marking the ends of the list. The list is held by reference,
 * and a tap changes its items directly before telling AppLockListener which package was locked or
 * unlocked.
 */
package applock.app.lock.photos.locker.privacy.protector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.bean.AppInfoItem;
import applock.app.lock.photos.locker.privacy.protector.util.WallpaperUtils;

import java.util.List;

/**
 * Guide list of apps. A tap flips item.selected and reports the package name. getItem always returns
 * null, so callers must read from the list itself.
 */
public class GuideLockAppAdapter extends BaseAdapter {
    private Context context;
    private List<AppInfoItem> apps;
    private AppLockListener listener;

    /**
     * Called once per tap, after the new state is already stored in the item.
     */
    public interface AppLockListener{
        void onAppLocked(String packageName);
        void onAppUnlocked(String packageName);
    }

    public GuideLockAppAdapter(Context context, List<AppInfoItem> apps, AppLockListener listener){
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their previous tag and click listener; both are reset below for the
        // current item.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)context.getSystemService(
                    context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_guide_lock_app, null);
        }

        // A single row shows both end views. With several rows, the first shows only the top view,
        // the last only the bottom one, and middle rows neither.
        if(getCount() == 1){
            convertView.findViewById(R.id.top_view).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.bottom_view).setVisibility(View.VISIBLE);
        } else if(position == 0) {
            convertView.findViewById(R.id.top_view).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.bottom_view).setVisibility(View.GONE);
        }else if(position == getCount() - 1) {
            convertView.findViewById(R.id.top_view).setVisibility(View.GONE);
            convertView.findViewById(R.id.bottom_view).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.top_view).setVisibility(View.GONE);
            convertView.findViewById(R.id.bottom_view).setVisibility(View.GONE);
        }

        final AppInfoItem item = apps.get(position);
        // The icon is looked up again from the package name on every bind.
        convertView.findViewById(R.id.appIcon).setBackground(WallpaperUtils.getAppIcon(context, item.packageName));
        ((TextView)convertView.findViewById(R.id.appName)).setText(item.title);

        final ImageView selectButton = convertView.findViewById(R.id.select_btn);
        if(item.selected) {
            selectButton.setImageResource(R.drawable.lock_list_icon_lock_on);
        } else {
            selectButton.setImageResource(R.drawable.lock_list_icon_lock_off);
        }
        // The click handler reads the item from the tag, which each bind overwrites, so a recycled
        // row acts on the item it now shows.
        convertView.setTag(item);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfoItem tag = (AppInfoItem) v.getTag();
                // The image is set directly rather than through notifyDataSetChanged, so only this
                // row redraws.
                if(tag.selected) {
                    selectButton.setImageResource(R.drawable.lock_list_icon_lock_off);
                    tag.selected = false;
                    // listener must be non-null. It is called after selected has flipped.
                    listener.onAppUnlocked(tag.packageName);
                } else {
                    selectButton.setImageResource(R.drawable.lock_list_icon_lock_on);
                    tag.selected = true;
                    listener.onAppLocked(tag.packageName);
                }
            }
        });

        return convertView;
    }
}
