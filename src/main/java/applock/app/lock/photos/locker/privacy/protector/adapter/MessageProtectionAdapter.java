/*
 * Lists AppInfoItem rows of two kinds: app rows (items with a package name, view type 0) with an
 * icon, title and switch, and category header rows (view type 1) with a title. Tapping an app row
 * toggles the item's selected flag and adds or removes its package in the locked-apps list. The
 * whole list is stored as a JSON array string under "locker_setting_locked_apps" in the
 * local-state preferences, and then a LockedAppsChangedEvent is posted. Taps change anything only
 * while the "hide_notification_switch" preference is true; otherwise a toast is shown.
 * setNotifiedApps supplies the list that decides whether turning a switch on also opens a
 * LockedRemindDialog.
 */
package applock.app.lock.photos.locker.privacy.protector.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.data.LockedAppsChangedEvent;
import applock.app.lock.photos.locker.privacy.protector.bean.AppInfoItem;
import applock.app.lock.photos.locker.privacy.protector.module.glide.GlideRequestManagers;
import applock.app.lock.photos.locker.privacy.protector.module.glide.PathModel;
import applock.app.lock.photos.locker.privacy.protector.util.AppUtils;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.ToastUtils;
import applock.app.lock.photos.locker.privacy.protector.view.dialog.LockedRemindDialog;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;

public class MessageProtectionAdapter extends RecyclerView.Adapter {

    /**
     * Only the fields for the given type are looked up: type 0 leaves categoryView null, and type
     * 1 leaves the app-row fields null, so each holder must be bound with the type it was made
     * for.
     */
    public class MessageProtectionViewHolder extends RecyclerView.ViewHolder {
        public View bottomDivider;
        public ImageView iconView;
        public TextView nameView;
        public View switchContainer;
        public ImageView switchIcon;
        public TextView categoryView;

        public MessageProtectionViewHolder(View view, int type) {
            super(view);
            if (type == 0) {
                iconView = (ImageView) view.findViewById(R.id.iv_icon);
                nameView = (TextView) view.findViewById(R.id.tv_app_name);
                switchContainer = view.findViewById(R.id.fl_switch);
                switchIcon = (ImageView) view.findViewById(R.id.iv_switch);
                bottomDivider = view.findViewById(R.id.v_bottom);
            } else if (type == 1) {
                categoryView = (TextView) view.findViewById(R.id.tv_category_name);
            }
        }
    }

    private Context context;
    private ArrayList<AppInfoItem> items;
    /**
     * Package names read from AppUtils.getLockedApps; the tap handler edits this list and writes
     * it back in full.
     */
    private ArrayList<String> lockedApps;
    /**
     * Stays null until setNotifiedApps is called; while it is null no reminder dialog is ever
     * opened.
     */
    private ArrayList<String> notifiedApps;

    public MessageProtectionAdapter(Context context, ArrayList<AppInfoItem> items) {
        this.context = context;
        this.items = items;
        // lockedApps is read here and re-read on each tap, so values stored by the screen are picked up.
        this.lockedApps = AppUtils.getLockedApps(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // viewHolder stays null for a view type other than 0 or 1; getItemViewType returns only
        // those two values.
        MessageProtectionViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (i) {
            case 0:
                viewHolder = new MessageProtectionViewHolder(inflater.inflate(R.layout.item_message_protection, viewGroup, false), 0);
                break;
            case 1:
                viewHolder = new MessageProtectionViewHolder(inflater.inflate(R.layout.item_message_protection_category, viewGroup, false), 1);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final MessageProtectionViewHolder holder = (MessageProtectionViewHolder) viewHolder;
        AppInfoItem info = items.get(i);
        if (getItemViewType(i) == 0) {
            // show the divider below the last app of a group
            if (i + 1 == getItemCount() || (i + 1 < getItemCount() && !items.get(i + 1).hasPackageName())) {
                holder.bottomDivider.setVisibility(View.VISIBLE);
            } else {
                holder.bottomDivider.setVisibility(View.GONE);
            }
            // The icon is loaded through a PathModel built from the package name, with full disk
            // caching, no placeholder and a cross-fade.
            GlideRequestManagers
                    .with(context)
                    .load(new PathModel(info.packageName))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(0)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.iconView);
            holder.nameView.setText(info.title);
            // The switch image reflects info.selected at bind time; later taps swap it directly on
            // this holder.
            holder.switchIcon.setImageResource(info.selected ? R.drawable.ic_switch_on : R.drawable.ic_switch_off);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The preference is read on every tap, so a change made elsewhere applies
                    // without rebinding.
                    if (SharedPrefsHelper.getLocalStatePrefs(context).getBoolean("hide_notification_switch", false)) {
                        lockedApps = AppUtils.getLockedApps(context);
                        int pos = holder.getAdapterPosition();
                        // A tap between a data change and the next layout has no position.
                        if (pos == RecyclerView.NO_POSITION) return;
                        // This lookup by current position shadows the info bound above, so a moved
                        // row toggles the right item.
                        AppInfoItem info = items.get(pos);
                        // Rows with an empty packageName ignore taps entirely, and no event follows.
                        if (!TextUtils.isEmpty(info.packageName)) {
                            // Turning off clears selected and rewrites the stored list only if the
                            // package was in it. For example, stored ["a","b"] becomes ["a"] when
                            // b is tapped.
                            if (info.selected) {
                                info.selected = false;
                                if (lockedApps.contains(info.packageName)) {
                                    lockedApps.remove(info.packageName);
                                    // The JSON array keeps the list order, and apply hands the
                                    // write to SharedPreferences to finish in the background.
                                    JSONArray jsonArray = new JSONArray();
                                    for (String key : lockedApps) {
                                        jsonArray.put(key);
                                    }
                                    SharedPrefsHelper.getLocalStatePrefs(context)
                                            .edit()
                                            .putString("locker_setting_locked_apps", jsonArray.toString())
                                            .apply();
                                }
                                holder.switchIcon.setImageResource(R.drawable.ic_switch_off);
                            } else {
                                // Turning on sets selected and appends the package only when it is
                                // missing, so the stored list gets no duplicates.
                                info.selected = true;
                                if (!lockedApps.contains(info.packageName)) {
                                    lockedApps.add(info.packageName);
                                    JSONArray jsonArray = new JSONArray();
                                    for (String key : lockedApps) {
                                        jsonArray.put(key);
                                    }
                                    SharedPrefsHelper.getLocalStatePrefs(context)
                                            .edit()
                                            .putString("locker_setting_locked_apps", jsonArray.toString())
                                            .apply();
                                }
                                holder.switchIcon.setImageResource(R.drawable.ic_switch_on);
                                // The reminder dialog appears only after setNotifiedApps has
                                // supplied a non-null list that lacks the package. While that list is null,
                                // no dialog is shown.
                                if (notifiedApps != null && !notifiedApps.contains(info.packageName)) {
                                    LockedRemindDialog dialog = new LockedRemindDialog(context, info.packageName);
                                    dialog.show();
                                }
                            }
                            // The event is posted after either direction, even when the stored
                            // list already matched and nothing was written.
                            EventBus.getDefault().post(new LockedAppsChangedEvent());
                        }
                    } else {
                        ToastUtils.showToastLong(context, R.string.notification_switch_tip);
                    }
                }
            });
        } else if (getItemViewType(i) == 1) {
            // Header rows only show their title and have no click handling.
            holder.categoryView.setText(items.get(i).title);
        }
    }

    /**
     * Keeps the given list by reference; later changes the caller makes to it affect the next tap.
     */
    public void setNotifiedApps(ArrayList<String> notifiedApps) {
        this.notifiedApps = notifiedApps;
    }

    @Override
    public int getItemViewType(int position) {
        // A row is an app row exactly when hasPackageName is true; otherwise it is a category
        // header.
        return items.get(position).hasPackageName() ? 0 : 1;
    }
}
