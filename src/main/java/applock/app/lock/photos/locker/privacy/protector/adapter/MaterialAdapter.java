/*
 * Fills a grid with square thumbnails, one per LockSettings entry, each loaded by Glide from the
 * entry's tag and sized from the screen width. getItem and getItemId return null and 0, so callers
 * must map a position to materials themselves.
 */
package applock.app.lock.photos.locker.privacy.protector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.bean.LockSettings;
import applock.app.lock.photos.locker.privacy.protector.module.glide.GlideRequestManagers;
import applock.app.lock.photos.locker.privacy.protector.util.GeneralUtils;

import java.util.List;

public class MaterialAdapter extends BaseAdapter {

    private Context context;
    private List<LockSettings> materials;
    private int itemSize;

    public MaterialAdapter(Context context, List<LockSettings> materials) {
        this.context = context;
        this.materials = materials;
        // Full screen width in pixels, read once at construction.
        itemSize = GeneralUtils.getScreenWidth(this.context);
    }

    @Override
    public int getCount() {
        return materials == null ? 0 : materials.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (null == view) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A recycled convertView is reused as is; a new item view is inflated only when none
            // is passed in.
            view = inflater.inflate(R.layout.select_material_item, null);
        }

        LockSettings material = materials.get(position);

        // Square cells, two per row, with a 16dp total margin.
        ImageView imageView = (ImageView) view.findViewById(R.id.img_material);
        // The cast requires the image's parent in the item layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // Example: a 1080 px screen at 3x density turns 16 dp into 48 px, so each side is (1080 -
        // 48) / 2 = 516 px.
        params.width = (this.itemSize - GeneralUtils.dpToPx(this.context, 16)) / 2;
        params.height = params.width;
        imageView.setLayoutParams(params);

        // The default layer icon shows until the tagged image loads; the result is cropped to fill
        // the square and cached on disk.
        GlideRequestManagers
                .with(context)
                .load(material.tag)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(R.drawable.select_layer_default_icon)
                .into(imageView);

        return view;
    }
}
