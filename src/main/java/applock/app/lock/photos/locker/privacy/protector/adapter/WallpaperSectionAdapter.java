/*
 * Binds one RecyclerView from a list of LockSettings whose type picks both the layout and the
 * binding of each row. The header row offers three entries: SortActivity for pictures (100),
 * SortActivity for videos (103) and DownloadWallpaperActivity. Picture and video rows load a
 * thumbnail, mark the stored current wallpaper and open WallpaperPerviewActivity with the tapped
 * item. The holder finds only the views its type needs, so createHolder, bindHolder and
 * SectionViewHolder have to agree on the same set of type codes.
 */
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
import applock.app.lock.photos.locker.privacy.protector.activity.DownloadWallpaperActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.SortActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.WallpaperPerviewActivity;
import applock.app.lock.photos.locker.privacy.protector.bean.LockSettings;
import applock.app.lock.photos.locker.privacy.protector.module.glide.GlideRequestManagers;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Sectioned wallpaper list that uses each item's type as its view type. It adds a recommend title
 * (98) and a header (99) to the footer, picture and video rows.
 */
public class WallpaperSectionAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Holds the caller's list itself, so later changes there show up here once the adapter is
     * notified.
     */
    private ArrayList<LockSettings> items;

    public WallpaperSectionAdapter(Context context, List<LockSettings> items) {
        this.context = context;
        // The cast throws ClassCastException unless the caller passes an ArrayList or one of its
        // subclasses.
        this.items = (ArrayList<LockSettings>) items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // View types: 97 loading footer, 98 recommend title, 99 header, 100 picture wallpaper, 103 video wallpaper.
    public SectionViewHolder createHolder(ViewGroup parent, int type) {
        SectionViewHolder holder = null;
        if (type == 97) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_footview_loading, parent, false);
            holder = new SectionViewHolder(view, type);
        } else if (type == 100 || type == 103) {
            // Picture and video rows share one layout; only the flag icon set in bindHolder tells
            // them apart.
            View view = LayoutInflater.from(context).inflate(R.layout.item_wallpaper, parent, false);
            holder = new SectionViewHolder(view, type);
        } else if (type == 98) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_title_recommend, parent, false);
            holder = new SectionViewHolder(view, type);
        } else if (type == 99) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_header_wallpaper, parent, false);
            holder = new SectionViewHolder(view, type);
        }
        // Any type other than 97, 98, 99, 100 or 103 yields a null holder, so every item's type
        // must be one of these.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only makes SectionViewHolder instances.
        bindHolder((SectionViewHolder) holder, position);
    }

    public void bindHolder(SectionViewHolder holder, int position) {
        final SectionViewHolder viewHolder = holder;
        final LockSettings info = items.get(position);
        // In the footer, hasMore true shows the loading view in place of the tap text. Type 98
        // gets no binding at all.
        if (info.type == 97) {
            if (info.hasMore) {
                holder.clickText.setVisibility(View.GONE);
                holder.loadingView.setVisibility(View.VISIBLE);
            } else {
                holder.clickText.setVisibility(View.VISIBLE);
                holder.loadingView.setVisibility(View.GONE);
            }
        } else if (info.type == 100) {
            // Glide caches the thumbnail on disk, crops it to fill the view and shows no
            // placeholder image, since the placeholder is 0.
            GlideRequestManagers.with(context).load(info.tag).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).centerCrop().placeholder(0).into(holder.thumbView);
            holder.flagView.setVisibility(View.GONE);
        } else if (info.type == 103) {
            GlideRequestManagers.with(context).load(info.tag).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).centerCrop().placeholder(0).into(holder.thumbView);
            holder.flagView.setVisibility(View.VISIBLE);
            holder.flagView.setImageResource(R.drawable.video);
        } else if (info.type == 99) {
            // The three header listeners are remade on each bind; the "sort" extra uses the same
            // codes, 100 and 103, as the row types.
            holder.generalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SortActivity.class);
                    // Opens SortActivity for picture wallpapers; the video entry below passes 103
                    // instead.
                    intent.putExtra("sort", 100);
                    context.startActivity(intent);
                }
            });
            holder.videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SortActivity.class);
                    intent.putExtra("sort", 103);
                    context.startActivity(intent);
                }
            });
            holder.downloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DownloadWallpaperActivity.class);
                    context.startActivity(intent);
                }
            });
        }
        // Only picture and video rows get the checked mark and the preview tap; header, title and
        // footer rows get no click here.
        if (info.type == 103 || info.type == 100) {
            // Prefs are read on every bind, so a new current wallpaper shows its mark once the
            // rows are rebound.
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
                    // The item is fetched again at click time, so the preview gets whatever item
                    // is now at that position. It goes into the intent as an extra, so
                    // LockSettings must match one of putExtra's Parcelable or Serializable
                    // overloads.
                    LockSettings info = items.get(position);
                    Intent intent = new Intent();
                    intent.setClass(context, WallpaperPerviewActivity.class);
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
     * Fields that a holder's type does not use stay null; a 97 holder has no thumbView, for
     * example, so binding data of another type into it would throw.
     */
    class SectionViewHolder extends RecyclerView.ViewHolder {

        private TextView clickText;
        private View loadingView;
        private ImageView thumbView;
        private ImageView flagView;
        private int viewType;
        private View checkedView;
        private View generalView;
        private View videoView;
        private View downloadView;

        /**
         * The viewType passed at creation is fixed here and decides which views are looked up.
         */
        public SectionViewHolder(View itemView, int type) {
            super(itemView);
            this.viewType = type;
            if (viewType == 97) {
                clickText = (TextView) itemView.findViewById(R.id.tv_click);
                loadingView = itemView.findViewById(R.id.ll_loading);
            } else if (viewType == 103 || viewType == 100) {
                thumbView = (ImageView) itemView.findViewById(R.id.iv_recommend);
                flagView = (ImageView) itemView.findViewById(R.id.iv_flag);
                checkedView = itemView.findViewById(R.id.rl_checked);
            } else if (viewType == 99) {
                generalView = itemView.findViewById(R.id.rl_general);
                videoView = itemView.findViewById(R.id.rl_video);
                downloadView = itemView.findViewById(R.id.rl_download);
            }
        }
    }
}
