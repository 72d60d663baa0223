/*
 * Shows each LockModeBean as a row with its name, up to seven locked-app icons or an unlock-all
 * text, a divider and a check icon for the selected mode. Tapping an unselected row opens a
 * ModeConfirmDialog, and confirming it rewrites isSelected on every stored mode through
 * LockModeDao. The more button opens a ModeActionDialog whose delete and activate actions go
 * through the same DAO. After an activation the adapter shows a toast, posts
 * HomePreferenceSelectActivity.FirstEnterEvent and finishes the host when the context is an
 * Activity. Click handlers look up the mode by the holder's current adapter position in the shared
 * modes list.
 */
package applock.app.lock.photos.locker.privacy.protector.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.activity.HomePreferenceSelectActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.LockModeActivity;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeBean;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeDao;
import applock.app.lock.photos.locker.privacy.protector.module.database.DaoFactory;
import applock.app.lock.photos.locker.privacy.protector.module.glide.GlideRequestManagers;
import applock.app.lock.photos.locker.privacy.protector.module.glide.PathModel;
import applock.app.lock.photos.locker.privacy.protector.util.ToastUtils;
import applock.app.lock.photos.locker.privacy.protector.view.dialog.ModeActionDialog;
import applock.app.lock.photos.locker.privacy.protector.view.dialog.ModeConfirmDialog;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * List of lock modes. Activating one mode sets isSelected on it and clears it on every other stored mode, so
 * after a reload the check icon shows on one row at most.
 */
public class LockModeAdapter extends RecyclerView.Adapter {

    /**
     * Caches the views of item_lock_mode once per holder; appIcon1 to appIcon7 are the seven slots
     * that loadAppIcon fills for indices 0 to 6.
     */
    public static class LockModeViewHolder extends RecyclerView.ViewHolder {
        public ImageView checkIcon;
        public View contentView;
        public View appIconsLayout;
        public TextView modeName;
        public View moreButton;
        public TextView unlockAllButton;
        public View divider;
        public TextView moreAppsText;
        public ImageView titleIcon;
        public ImageView appIcon1;
        public ImageView appIcon2;
        public ImageView appIcon3;
        public ImageView appIcon4;
        public ImageView appIcon5;
        public ImageView appIcon6;
        public ImageView appIcon7;

        LockModeViewHolder(View view) {
            super(view);
            checkIcon = (ImageView) view.findViewById(R.id.iv_selected);
            contentView = view.findViewById(R.id.ll_content);
            appIconsLayout = view.findViewById(R.id.ll_app_icons);
            modeName = (TextView) view.findViewById(R.id.tv_mode_name);
            moreButton = view.findViewById(R.id.rl_more);
            unlockAllButton = (TextView) view.findViewById(R.id.tv_unlock_all);
            divider = view.findViewById(R.id.v_line);
            moreAppsText = (TextView) view.findViewById(R.id.tv_app_more);
            titleIcon = (ImageView) view.findViewById(R.id.iv_title);
            appIcon1 = (ImageView) view.findViewById(R.id.iv_app_1);
            appIcon2 = (ImageView) view.findViewById(R.id.iv_app_2);
            appIcon3 = (ImageView) view.findViewById(R.id.iv_app_3);
            appIcon4 = (ImageView) view.findViewById(R.id.iv_app_4);
            appIcon5 = (ImageView) view.findViewById(R.id.iv_app_5);
            appIcon6 = (ImageView) view.findViewById(R.id.iv_app_6);
            appIcon7 = (ImageView) view.findViewById(R.id.iv_app_7);
        }
    }

    private Context context;
    /**
     * Holds the caller's list by reference, so getItemCount and the click handlers see whatever
     * that list contains at the time they run.
     */
    private ArrayList<LockModeBean> modes;

    /**
     * The context inflates rows, loads icons, builds dialogs and toasts, and is finished after an
     * activation only when it is an Activity.
     */
    public LockModeAdapter(ArrayList<LockModeBean> items, Context context) {
        this.context = context;
        modes = items;
    }

    /**
     * Maps viewIndex 0 to 6 onto appIcon1 to appIcon7; any other index leaves appIcon null, so the
     * call does nothing. For example, viewIndex 2 with a non-empty path makes appIcon3 visible and
     * starts its load.
     */
    private void loadAppIcon(LockModeViewHolder holder, int viewIndex, String iconPath) {
        ImageView appIcon = null;
        switch (viewIndex) {
            case 0:
                appIcon = holder.appIcon1;
                break;
            case 1:
                appIcon = holder.appIcon2;
                break;
            case 2:
                appIcon = holder.appIcon3;
                break;
            case 3:
                appIcon = holder.appIcon4;
                break;
            case 4:
                appIcon = holder.appIcon5;
                break;
            case 5:
                appIcon = holder.appIcon6;
                break;
            case 6:
                appIcon = holder.appIcon7;
                break;
        }
        // A null or empty path leaves the slot's visibility as it was, so the caller must hide
        // slots beforehand when it wants unused ones gone.
        if (appIcon != null && !TextUtils.isEmpty(iconPath)) {
            appIcon.setVisibility(View.VISIBLE);
            // The icon is loaded from a PathModel wrapping the path, cached on disk for both
            // source and result, with no placeholder and a cross-fade.
            GlideRequestManagers
                    .with(context)
                    .load(new PathModel(iconPath))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(0)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(appIcon);
        }
    }

    @Override
    public int getItemCount() {
        return modes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LockModeViewHolder viewHolder = new LockModeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_lock_mode, viewGroup, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final LockModeViewHolder holder = (LockModeViewHolder) viewHolder;
        LockModeBean info = modes.get(i);
        // Appending "" shows a null modeName as the text "null" instead of throwing.
        holder.modeName.setText(info.modeName + "");
        // When lockList is null or empty, the unlock-all text replaces the icon row.
        if (info.lockList != null && info.lockList.size() > 0) {
            holder.unlockAllButton.setVisibility(View.GONE);
            holder.appIconsLayout.setVisibility(View.VISIBLE);
            // With more than seven apps, only the first seven paths reach the seven slots and the
            // extra-apps text is shown. For example, ten apps fill slots 0 to 6 and leave three
            // apps without an icon.
            if (info.lockList.size() > 7) {
                holder.moreAppsText.setVisibility(View.VISIBLE);
                for (int j = 0; j < 7; j++) {
                    loadAppIcon(holder, j, info.lockList.get(j));
                }
            } else {
                // All seven slots are hidden first, so a recycled holder that once showed a longer
                // row keeps no stale icons. With three apps, slots 0 to 2 become visible and slots
                // 3 to 6 stay hidden.
                holder.moreAppsText.setVisibility(View.GONE);
                holder.appIcon1.setVisibility(View.GONE);
                holder.appIcon2.setVisibility(View.GONE);
                holder.appIcon3.setVisibility(View.GONE);
                holder.appIcon4.setVisibility(View.GONE);
                holder.appIcon5.setVisibility(View.GONE);
                holder.appIcon6.setVisibility(View.GONE);
                holder.appIcon7.setVisibility(View.GONE);
                for (int j = 0; j < info.lockList.size(); j++) {
                    loadAppIcon(holder, j, info.lockList.get(j));
                }
            }
        } else {
            holder.unlockAllButton.setVisibility(View.VISIBLE);
            holder.appIconsLayout.setVisibility(View.GONE);
        }
        // The divider is hidden only under the final row.
        if (i == modes.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // The listener reads the mode by current adapter position instead of the bound index i, so
        // it follows rows that moved after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                // A tap between a data change and the next layout has no position.
                if (pos == RecyclerView.NO_POSITION) return;
                final LockModeBean info = modes.get(pos);
                // An already selected mode gets a toast naming it and no dialog.
                if (info.isSelected) {
                    ToastUtils.showToastLong(context,
                            context.getString(R.string.is_selected, info.modeName + ""));
                } else {
                    // The confirm dialog calls onOk on confirmation; onCancel does nothing, so
                    // cancelling leaves every stored mode untouched.
                    ModeConfirmDialog dialog = new ModeConfirmDialog(context, info, 2, new ModeConfirmDialog.ModeConfirmListener() {
                        @Override
                        public void onOk() {
                            // Reads every stored mode instead of the adapter list, so modes not
                            // shown here are deactivated too. Only rows whose isSelected actually changes
                            // are written.
                            LockModeDao dao = (LockModeDao) (DaoFactory.getInstance().getDao(3));
                            // The cast through the raw ArrayList changes the element type
                            // unchecked, and it succeeds only if getAll returns an ArrayList at
                            // runtime.
                            ArrayList<LockModeBean> allItems = (ArrayList<LockModeBean>) (ArrayList) dao.getAll();
                            // activate the chosen mode and deactivate all others
                            for (LockModeBean mode : allItems) {
                                // Modes are matched by id, so the stored row is updated even
                                // though info is the adapter's copy.
                                if (info.id == mode.id) {
                                    if (!mode.isSelected) {
                                        mode.isSelected = true;
                                        dao.update(mode);
                                    }
                                } else {
                                    if (mode.isSelected) {
                                        mode.isSelected = false;
                                        dao.update(mode);
                                    }
                                }
                            }
                            // The toast comes after the DAO writes, so it appears only once the
                            // loop has finished without an exception.
                            ToastUtils.showToastLong(context, context.getString(R.string.active_tip, info.modeName + ""));
                            // When the context is not an Activity, no event is posted, nothing is
                            // finished, and this adapter does not reload its rows.
                            if (context instanceof Activity) {
                                EventBus.getDefault().post(new HomePreferenceSelectActivity.FirstEnterEvent());
                                ((Activity) context).finish();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    dialog.show();
                }
            }
        });
        // The more button opens a ModeActionDialog for the mode at the holder's current position;
        // its listener handles delete and activate.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                // A tap between a data change and the next layout has no position.
                if (pos == RecyclerView.NO_POSITION) return;
                final LockModeBean info = modes.get(pos);
                final ModeActionDialog dialog = new ModeActionDialog(context, info);
                dialog.setListener(new ModeActionDialog.ModeActionListener() {

                    @Override
                    public void onDelete() {
                        // The delete check reads the mode's stored row, so a mode marked selected
                        // in the database is refused even if the adapter's copy says otherwise.
                        LockModeDao dao = (LockModeDao) (DaoFactory.getInstance().getDao(3));
                        ArrayList<LockModeBean> allItems = (ArrayList<LockModeBean>) (ArrayList) dao.getAll();
                        for (LockModeBean mode : allItems) {
                            if (info.id == mode.id) {
                                // When deletion is refused, the action dialog stays open because
                                // it is dismissed only in the other branch.
                                if (mode.isSelected) {
                                    ToastUtils.showToastLong(context, R.string.delete_mode_tip_2);
                                } else {
                                    // The confirm dialog runs the delete only from onOk.
                                    // Cancelling leaves the mode stored, and the action dialog is
                                    // already closed by then.
                                    ModeConfirmDialog confirmDialog = new ModeConfirmDialog(context, info, 1, new ModeConfirmDialog.ModeConfirmListener() {
                                        @Override
                                        public void onOk() {
                                            // After the delete, only a LockModeActivity context is
                                            // asked to reload its modes. Other hosts are not refreshed
                                            // here.
                                            dao.delete(info);
                                            if (context instanceof LockModeActivity) {
                                                ((LockModeActivity) context).loadModes();
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                                    // The action dialog is closed before the confirm dialog opens,
                                    // so only one dialog is on screen.
                                    dialog.dismiss();
                                    confirmDialog.show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onActive() {
                        // Unlike onDelete, this check uses isSelected from the adapter's copy of the mode.
                        if (info.isSelected) {
                            ToastUtils.showToastLong(context, context.getString(R.string.is_selected, info.modeName + ""));
                            // Dismissing here closes the action dialog after the toast; the list
                            // and the stored modes stay as they were.
                            dialog.dismiss();
                        } else {
                            // This is the same write loop as the row tap: the chosen id becomes
                            // selected, every other stored mode is cleared, and only changed rows
                            // are updated.
                            LockModeDao dao = (LockModeDao) (DaoFactory.getInstance().getDao(3));
                            ArrayList<LockModeBean> allItems = (ArrayList<LockModeBean>) (ArrayList) dao.getAll();
                            for (LockModeBean mode : allItems) {
                                if (info.id == mode.id) {
                                    if (!mode.isSelected) {
                                        mode.isSelected = true;
                                        dao.update(mode);
                                    }
                                } else {
                                    if (mode.isSelected) {
                                        mode.isSelected = false;
                                        dao.update(mode);
                                    }
                                }
                            }
                            ToastUtils.showToastLong(context, context.getString(R.string.active_tip, info.modeName + ""));
                            // The action dialog is dismissed before the host Activity is finished.
                            dialog.dismiss();
                            if (context instanceof Activity) {
                                EventBus.getDefault().post(new HomePreferenceSelectActivity.FirstEnterEvent());
                                ((Activity) context).finish();
                            }
                        }
                    }
                });
                dialog.show();
            }
        });
        // The check icon mirrors isSelected, so it is set on every bind for recycled holders.
        if (info.isSelected) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
    }
}
