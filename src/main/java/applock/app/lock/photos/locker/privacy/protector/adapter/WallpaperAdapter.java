package applock.app.lock.photos.locker.privacy.protector.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.activity.WallpaperPerviewActivity;
import applock.app.lock.photos.locker.privacy.protector.bean.LockSettings;
import applock.app.lock.photos.locker.privacy.protector.module.glide.GlideRequestManagers;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Wallpaper grid where each item's type field is its view type. Footer, picture and video rows
 * share one holder class.
 */
public class WallpaperAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<LockSettings> items;

    public WallpaperAdapter(Context context, List<LockSettings> items) {
        this.context = context;
        // The list must really be an ArrayList or this cast fails. The caller's list object is
        // kept, not copied.
        this.items = (ArrayList<LockSettings>) items;
    }

    @Override
    public int getItemCount() {
        // items must not be null here.
        return items.size();
    }

    // View types: 97 loading footer, 100 picture wallpaper, 103 video wallpaper.
    public WallpaperViewHolder createHolder(ViewGroup parent, int type) {
        WallpaperViewHolder holder = null;
        if (type == 97) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_footview_loading, parent, false);
            holder = new WallpaperViewHolder(view, type);
        } else if (type == 100 || type == 103) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_sort_wallpaper, parent, false);
            holder = new WallpaperViewHolder(view, type);
        }
        // Any type other than 97, 100 or 103 yields a null holder, so every item's type must be
        // one of these.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((WallpaperViewHolder) holder, position);
    }

    public void bindHolder(WallpaperViewHolder holder, int position) {
        final WallpaperViewHolder viewHolder = holder;
        LockSettings info = items.get(position);
        // In the footer, hasMore true shows the loading view in place of the tap text.
        if (info.type == 97) {
            if (info.hasMore) {
                holder.clickText.setVisibility(View.GONE);
                holder.loadingView.setVisibility(View.VISIBLE);
            } else {
                holder.clickText.setVisibility(View.VISIBLE);
                holder.loadingView.setVisibility(View.GONE);
            }
        } else if (info.type == 100) {
            GlideRequestManagers.with(context).load(info.tag).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).centerCrop().placeholder(0).into(holder.thumbView);
            holder.flagView.setVisibility(View.GONE);
        } else if (info.type == 103) {
            GlideRequestManagers.with(context).load(info.tag).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).centerCrop().placeholder(0).into(holder.thumbView);
            holder.flagView.setVisibility(View.VISIBLE);
            holder.flagView.setImageResource(R.drawable.video);
        }
        if (info.type == 103 || info.type == 100) {
            SharedPreferences prefs = SharedPrefsHelper.getLocalStatePrefs(context);
            // The checked mark is set when "current_wallpaper_id" equals the item's id. The
            // default of -1 marks nothing unless an id is -1. It is set both ways because
            // holders are reused.
            long cache = prefs.getLong("current_wallpaper_id", -1);
            if (cache == info.id){
                holder.checkedView.setVisibility(View.VISIBLE);
            }else {
                holder.checkedView.setVisibility(View.GONE);
            }
            holder.thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken from the holder at click time, not from the bind-time
                    // position parameter. A tap between a data change and the next layout has none.
                    int position = viewHolder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    LockSettings info = items.get(position);
                    Intent intent = new Intent();
                    intent.setClass(context, WallpaperPerviewActivity.class);
                    // Passing LockSettings as an extra requires it to be Parcelable or
                    // Serializable.
                    intent.putExtra("wallpaper_info", info);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // type doubles as the view type, so it must match the cases in createHolder.
        return items.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Only the views for its own type are looked up; the others stay null. Binding therefore has
     * to branch on the item's type before touching them.
     */
    class WallpaperViewHolder extends RecyclerView.ViewHolder {

        private TextView clickText;
        private View loadingView;
        private ImageView thumbView;
        private ImageView flagView;
        private int viewType;
        private View checkedView;

        public WallpaperViewHolder(View itemView, int type) {
            super(itemView);
            this.viewType = type;
            if (viewType == 97) {
                clickText = (TextView) itemView.findViewById(R.id.tv_click);
                loadingView = itemView.findViewById(R.id.ll_loading);
            } else if (viewType == 103 || viewType == 100) {
                thumbView = (ImageView) itemView.findViewById(R.id.iv_recommend);
                flagView = (ImageView) itemView.findViewById(R.id.iv_flag);
                checkedView = itemView.findViewById(R.id.rl_checked);
            }
        }
    }
}
