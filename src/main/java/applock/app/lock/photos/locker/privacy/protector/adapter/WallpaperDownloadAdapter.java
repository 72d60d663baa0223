/*
 * Shows downloaded wallpapers from the database as thumbnails and drives three screen-owned views:
 * an empty hint, a list hint and a delete button. In normal mode a thumbnail tap opens
 * WallpaperPerviewActivity for that item. In select mode a tap toggles the item in selectedItems,
 * except for the wallpapers whose ids are stored as the current lock or home wallpaper.
 * refreshState keeps the outside views in line with items, selectMode and selectedItems.
 * deleteSelected removes the files and database rows of the selected items, and refresh reloads
 * everything from the database.
 */
package applock.app.lock.photos.locker.privacy.protector.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.activity.WallpaperPerviewActivity;
import applock.app.lock.photos.locker.privacy.protector.bean.LockSettings;
import applock.app.lock.photos.locker.privacy.protector.module.database.DaoFactory;
import applock.app.lock.photos.locker.privacy.protector.module.database.DownloadedWallpaperBean;
import applock.app.lock.photos.locker.privacy.protector.module.database.DownloadedWallpaperDao;
import applock.app.lock.photos.locker.privacy.protector.module.glide.GlideRequestManagers;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.ToastUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WallpaperDownloadAdapter extends RecyclerView.Adapter {
    /**
     * The three TextViews belong to the screen; the adapter only changes their visibility and, for
     * the button, its background.
     */
    private TextView emptyHint;
    private TextView listHint;
    private TextView deleteButton;
    private List<LockSettings> items;
    /**
     * Setting this field alone redraws nothing; refresh must follow for rows and the delete button
     * to show the new mode.
     */
    public boolean selectMode;
    private Context context;
    /**
     * Holds the same LockSettings objects that are in items, so deleteSelected can remove them
     * from items with contains and remove.
     */
    private List<LockSettings> selectedItems = new ArrayList<>();

    /**
     * The database is read on the calling thread before the hint views are assigned, and
     * refreshState runs last because it needs all three views.
     */
    public WallpaperDownloadAdapter(Context context, TextView emptyHint, TextView listHint, TextView deleteButton) {
        this.context = context;
        this.items = loadItems();
        this.emptyHint = emptyHint;
        this.listHint = listHint;
        this.deleteButton = deleteButton;
        refreshState();
    }

    /**
     * Only the background changes: gray when nothing is selected and the ripple drawable
     * otherwise; visibility is left to refreshState.
     */
    private void updateDeleteButton() {
        if (selectedItems.isEmpty()) {
            deleteButton.setBackground(context.getResources().getDrawable(R.color.delete_btn_bg_gray_color));
        } else {
            deleteButton.setBackground(context.getResources().getDrawable(R.drawable.ripple_delete_btn));
        }
    }

    /**
     * The empty hint and list hint are shown in turn by whether items is empty, and the delete
     * button is shown only in select mode.
     */
    private void refreshState() {
        updateDeleteButton();
        if (items.isEmpty()) {
            emptyHint.setVisibility(View.VISIBLE);
            listHint.setVisibility(View.GONE);
        } else {
            emptyHint.setVisibility(View.GONE);
            listHint.setVisibility(View.VISIBLE);
        }
        if (selectMode) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every view type uses the same layout; the type value is passed on to the holder.
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_wallpaper_download, viewGroup, false);
        return new DownloadViewHolder(rootView, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        DownloadViewHolder holder = (DownloadViewHolder) viewHolder;
        LockSettings settings = items.get(i);
        // 100: picture wallpaper, 103: video wallpaper
        if (settings.type == 100) {
            // tag holds the local image path copied in loadItems, and it is center-cropped into
            // the thumbnail with full disk caching.
            GlideRequestManagers
                    .with(context)
                    .load(settings.tag)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(0)
                    .into(holder.thumbnail);
            holder.typeIcon.setVisibility(View.GONE);
        } else if (settings.type == 103) {
            GlideRequestManagers
                    .with(context)
                    .load(settings.tag)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(0)
                    .into(holder.thumbnail);
            // Video rows show the video badge, and picture rows hide it, because recycled holders
            // may carry either state.
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.video);
        }
        // The check icon is shown only in select mode, but its image is set from settings.selected
        // on every bind so it is right when the icon appears.
        if (selectMode) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        if (settings.selected) {
            holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.dw_item_selected));
        } else {
            holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.dw_item_normal));
        }
        // Only picture and video rows get a click listener.
        if (settings.type == 103 || settings.type == 100) {
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap between a data change and the next layout has no position.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // In normal mode the tapped LockSettings is put into the intent as an extra
                    // with "from" set to "hasDownload"; putExtra accepts it only as a Serializable
                    // or Parcelable.
                    if (!selectMode) {
                        int pos = holder.getAdapterPosition();
                        LockSettings info = items.get(pos);
                        Intent intent = new Intent();
                        intent.setClass(context, WallpaperPerviewActivity.class);
                        intent.putExtra("wallpaper_info", info);
                        intent.putExtra("from", "hasDownload");
                        context.startActivity(intent);
                    } else {
                        int pos = holder.getAdapterPosition();
                        LockSettings info = items.get(pos);
                        // Both lookups default to -1 when no id is stored, so nothing is blocked
                        // unless a wallpaper id is -1.
                        long currentWallpaperId = SharedPrefsHelper.getLocalStatePrefs(context).getLong("current_wallpaper_id", -1L);
                        long currentHomeWallpaperId = SharedPrefsHelper.getLocalStatePrefs(context).getLong("current_home_wallpaper_id", -1L);
                        // wallpapers currently in use cannot be selected for deletion
                        if (info.id == currentWallpaperId || info.id == currentHomeWallpaperId) {
                            ToastUtils.showToast(context, R.string.can_not_delete_this);
                        } else {
                            // The selected flag and membership in selectedItems are flipped together. The
                            // contains checks keep selectedItems free of duplicates.
                            info.selected = !info.selected;
                            if (info.selected) {
                                if (!selectedItems.contains(info)) {
                                    selectedItems.add(info);
                                }
                                holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.dw_item_selected));
                            } else {
                                if (selectedItems.contains(info)) {
                                    selectedItems.remove(info);
                                }
                                holder.checkIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.dw_item_normal));
                            }
                            // The delete button background is updated after each toggle, so it
                            // turns gray again once the last item is unselected.
                            updateDeleteButton();
                        }
                    }
                }
            });
        }
    }

    /**
     * The view type is the raw type value, so onCreateViewHolder receives it as i and stores it in
     * the holder's position field.
     */
    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder receives this value and DownloadViewHolder keeps it in its viewType
        // field.
        return items.get(position).type;
    }

    /**
     * Holds the thumbnail, check icon and video badge views that onBindViewHolder sets for each
     * row.
     */
    class DownloadViewHolder extends RecyclerView.ViewHolder {
        private int viewType;
        private RelativeLayout rootLayout;
        private ImageView thumbnail;
        private ImageView checkIcon;
        private ImageView typeIcon;

        public DownloadViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            rootLayout = (RelativeLayout) view.findViewById(R.id.dw_root);
            thumbnail = (ImageView) view.findViewById(R.id.iv_recommend);
            typeIcon = (ImageView) view.findViewById(R.id.iv_flag);
            checkIcon = (ImageView) view.findViewById(R.id.dw_checked);
        }
    }

    /**
     * Reads every downloaded-wallpaper row and skips rows whose localImgPath or localThumbPath is empty. An empty table
     * gives an empty list. info.hasVoice is true only when bean.hasVoice equals 1.
     */
    public List<LockSettings> loadItems() {
        // Each call runs a fresh database read, and the returned LockSettings objects are new, so
        // their selected flags start false.
        List<DownloadedWallpaperBean> list = ((DownloadedWallpaperDao) (DaoFactory.getInstance().getDao(1))).getAll();
        List<LockSettings> downloaded = new ArrayList<>();
        for (DownloadedWallpaperBean bean : list) {
            LockSettings info = new LockSettings();
            Log.d("lgz", bean.toString());
            if (!TextUtils.isEmpty(bean.localImgPath) && !TextUtils.isEmpty(bean.localThumbPath)) {
                // tag receives the full image path and name the thumbnail path; deleteItems relies
                // on this same mapping when it removes files.
                info.tag = bean.localImgPath;
                info.name = bean.localThumbPath;
                info.type = bean.type;
                info.id = bean.uid;
                info.hasVoice = bean.hasVoice == 1;
                downloaded.add(info);
            }
        }
        return downloaded;
    }

    /**
     * For each item it deletes the thumbnail path (a file or a whole directory), a sibling zip
     * when that path is a directory, the image file, and finally the database row.
     */
    public void deleteItems(List<LockSettings> items) {
        DownloadedWallpaperDao dao = ((DownloadedWallpaperDao) (DaoFactory.getInstance().getDao(1)));
        for (int i = 0; i < items.size(); i++) {
            LockSettings info = items.get(i);
            String filePath = info.name;
            String picPath = info.tag;
            File file = new File(filePath);
            if (file.isDirectory()) {
                // The zip name drops the last character of the path and adds ".zip", so
                // "/data/wp/pack/" becomes "/data/wp/pack.zip".
                filePath = filePath.substring(0, filePath.length() - 1) + ".zip";
                File zipFile = new File(filePath);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
            }
            if (file.exists()) {
                deleteRecursively(file);
            }
            // tag is deleted only when it exists and is a plain file, never a directory.
            file = new File(picPath);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
            // Only the id is copied into the bean that is handed to delete.
            DownloadedWallpaperBean bean = new DownloadedWallpaperBean();
            bean.uid = info.id;
            dao.delete(bean);
        }
    }

    /**
     * Depth-first: children are deleted before their directory, so each directory is empty by the
     * time its own delete runs.
     */
    public void deleteRecursively(File dirFile) {
        if (dirFile.isDirectory()) {
            File[] files = dirFile.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i]);
            }
        }
        dirFile.delete();
    }

    public void deleteSelected() {
        // The toast shows when nothing is selected.
        if (selectedItems.isEmpty()) {
            ToastUtils.showToast(context, R.string.toast_delete_first);
        } else {
            // Files and rows go first, then the same objects leave items, the selection is cleared
            // and select mode ends; refreshState updates the outside views, and no notify call is
            // made here.
            deleteItems(selectedItems);
            for (LockSettings info : selectedItems) {
                if (items.contains(info)) {
                    items.remove(info);
                }
            }
            selectedItems.clear();
            selectMode = false;
            refreshState();
        }
    }

    /**
     * Reloads the downloaded list from the database and redraws it, so rows show or hide their
     * check icons after selectMode changes.
     */
    public void refresh() {
        // The list is replaced with new objects rather than edited in place, so earlier references
        // to rows no longer match items.
        items = loadItems();
        // the reloaded rows start unselected
        selectedItems.clear();
        refreshState();
        notifyDataSetChanged();
    }
}
