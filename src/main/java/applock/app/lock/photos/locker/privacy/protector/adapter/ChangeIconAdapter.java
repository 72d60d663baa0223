/*
 * Lists six launcher icon choices with labels and marks the selected one with a check. The
 * starting selection comes from the "localIndex" setting, with -1 meaning none stored. A tap asks
 * the hosting ChangeIconActivity to apply that icon, then records the position and redraws every
 * row so only that row keeps its check.
 */
package applock.app.lock.photos.locker.privacy.protector.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.activity.ChangeIconActivity;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

import java.util.ArrayList;

public class ChangeIconAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<IconItem> icons = new ArrayList<>();
    /**
     * Position of the checked icon, or -1 when no choice is stored. A tap updates it in memory
     * only; this class does not write it back to the setting.
     */
    private int selectedIndex;

    public ChangeIconAdapter(Context context) {
        this.context = context;
        // Reads "localIndex" from the local settings prefs, giving -1 when absent.
        selectedIndex = SharedPrefsHelper.getLocalSettingPrefs(this.context).getInt("localIndex", -1);
        if(icons.isEmpty()){
            // Built through a throwaway IconItem because defaultIcons is an instance method of the
            // inner class and needs the adapter's context to load the drawables.
            icons = new IconItem().defaultIcons();
        }
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row uses the one view type from onCreateViewHolder, so the cast always holds.
        bindIconHolder((IconViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createIconViewHolder(parent, viewType);
    }

    public IconViewHolder createIconViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_change_icon, parent, false);
        IconViewHolder holder = new IconViewHolder(view);
        return holder;
    }

    class IconViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private ImageView checkedView;
        private TextView labelView;

        public IconViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
            checkedView = (ImageView) itemView.findViewById(R.id.ci_checked);
            labelView = (TextView) itemView.findViewById(R.id.ic_tv);
        }
    }

    /**
     * Sets the check mark, icon, label and click handler for one row, all from its position.
     */
    public void bindIconHolder(IconViewHolder holder, int position) {
        // with no stored choice the first icon counts as selected
        if(selectedIndex == -1 && position == 0){
            holder.checkedView.setVisibility(View.VISIBLE);
        }else if(selectedIndex == position){
            holder.checkedView.setVisibility(View.VISIBLE);
        }else {
            holder.checkedView.setVisibility(View.GONE);
        }
        holder.iconView.setImageDrawable(icons.get(position).icon);
        holder.labelView.setText(icons.get(position).label);
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("jdoe", String.valueOf(icons.get(position).icon));
                ((ChangeIconActivity)context).changeIcon(position);
                selectedIndex = position;
                // A full refresh, so the previously checked row loses its mark.
                notifyDataSetChanged();
            }
        });
    }

    class IconItem {
        private Drawable icon;
        private String label;

        private IconItem() {
        }

        private IconItem(Drawable icon, String label) {
            this.icon = icon;
            this.label = label;
        }

        /**
         * The order fixes the positions, from 0 for AppLock to 5 for Weather, and these are the
         * indices that selectedIndex and changeIcon use.
         */
        private ArrayList defaultIcons() {
            ArrayList icons = new ArrayList();
            if (icons.isEmpty()) {
                icons.add(new IconItem(context.getResources().getDrawable(R.drawable.app_logo), "AppLock"));
                icons.add(new IconItem(context.getResources().getDrawable(R.drawable.alarm_logo), "Alarm"));
                icons.add(new IconItem(context.getResources().getDrawable(R.drawable.calculator_logo), "Calculator"));
                icons.add(new IconItem(context.getResources().getDrawable(R.drawable.calendar_logo), "Calendar"));
                icons.add(new IconItem(context.getResources().getDrawable(R.drawable.notepad_logo), "Notepad"));
                icons.add(new IconItem(context.getResources().getDrawable(R.drawable.weather_logo), "Weather"));
            }
            return icons;
        }
    }

}
