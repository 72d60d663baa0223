/*
 * Apps and category headers share one list held by reference, and onBindViewHolder picks the
 * holder by getItemViewType. An app tap runs its checks in order: usage access on Lollipop and
 * later, then, for rank 4, a non-empty "locker_email" setting, and only then toggleLock. The two
 * dialogs are created on first need and kept; pendingHolder and pendingItem carry the tapped row
 * to the email dialog's confirm. toggleLock stores the new state in the item before animating, so
 * a rebind during the animation already shows it.
 */
package applock.app.lock.photos.locker.privacy.protector.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.activity.AppUsagePermissionActivity;
import applock.app.lock.photos.locker.privacy.protector.bean.AppInfoItem;
import applock.app.lock.photos.locker.privacy.protector.module.glide.GlideRequestManagers;
import applock.app.lock.photos.locker.privacy.protector.module.glide.PathModel;
import applock.app.lock.photos.locker.privacy.protector.util.DeviceCheckUtils;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.ToastUtils;
import applock.app.lock.photos.locker.privacy.protector.view.dialog.EmailPromptDialog;
import applock.app.lock.photos.locker.privacy.protector.view.dialog.UsagePermissionDialog;

import java.util.List;

/**
 * Lists apps grouped under category rows. Rows with a package name are apps (view type 0) and the
 * rest are headers (type 1). Tapping an app toggles item.selected, gated by the usage permission
 * and, for rank 4, by a stored email.
 */
public class LockAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<AppInfoItem> appList;

    /**
     * Shared by every animation of this adapter. Rotation runs 0 to 180 on the way out and 180 to
     * 360 on the way back, ending on a full turn that looks the same as the start.
     */
    private static final PropertyValuesHolder rotateForwardHolder =
            PropertyValuesHolder.ofFloat(View.ROTATION, 0.0f, 180f);
    private static final PropertyValuesHolder rotateBackHolder =
            PropertyValuesHolder.ofFloat(View.ROTATION, 180f, 360f);
    /**
     * Scale drops to 0.1 rather than 0, then returns to 1.
     */
    private static final PropertyValuesHolder shrinkXHolder =
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.1f);
    private static final PropertyValuesHolder growXHolder =
            PropertyValuesHolder.ofFloat(View.SCALE_X, 0.1f, 1f);
    private static final PropertyValuesHolder shrinkYHolder =
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.1f);
    private static final PropertyValuesHolder growYHolder =
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.1f, 1f);

    /**
     * Created on first need and reused for later taps.
     */
    private UsagePermissionDialog usageDialog;
    private EmailPromptDialog emailDialog;
    /**
     * Row of the tap that opened the email dialog. It is set just before show(), so the single
     * listener, created once, toggles the right row on confirm.
     */
    private AppViewHolder pendingHolder;
    private AppInfoItem pendingItem;

    public LockAppAdapter(Context context, List<AppInfoItem> appList){
        this.context = context;
        this.appList = appList;
    }

    @Override
    public int getItemCount() {
        return appList == null ? 0 : appList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final AppInfoItem item = appList.get(position);
        if(viewHolder instanceof AppViewHolder) {
            final AppViewHolder holder = (AppViewHolder) viewHolder;
            // the divider shows under the last app of a group only
            if (position + 1 == getItemCount() || (position + 1 < getItemCount() && !appList.get(position + 1).hasPackageName())) {
                holder.bottomView.setVisibility(View.VISIBLE);
            } else {
                holder.bottomView.setVisibility(View.GONE);
            }

            // Loads the icon by package name through the app's Glide module, caching both source
            // and decoded forms on disk and cross-fading it in.
            GlideRequestManagers.with(context)
                    .load(new PathModel(item.packageName))
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .placeholder(0)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(holder.appIconView);
            holder.appNameView.setText(item.title);
            // Set from the stored state without animation; only taps animate.
            holder.selectButton.setImageResource(item.selected ? R.drawable.lock_list_icon_lock_on : R.drawable.lock_list_icon_lock_off);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No toggle happens until usage access is granted. Confirming only opens
                    // AppUsagePermissionActivity, and the tap is not replayed afterwards.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            && !DeviceCheckUtils.hasUsageStatsAccess(context)) {
                        if (usageDialog == null) {
                            usageDialog = new UsagePermissionDialog(context, new UsagePermissionDialog.PermissionDialogListener(){

                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(context, AppUsagePermissionActivity.class);
                                    context.startActivity(intent);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                        // Avoids a second show() on a dialog already on screen.
                        if (!usageDialog.isShowing()) {
                            usageDialog.show();
                        }
                    } else {
                        // The email setting is read on each tap, so an email saved since the last
                        // tap takes effect at once.
                        if (item.rank == 4) {
                            String locker_email = SharedPrefsHelper.getLocalSettingPrefs(context)
                                    .getString("locker_email", "");
                            if (TextUtils.isEmpty(locker_email)) {
                                if (emailDialog == null) {
                                    emailDialog = new EmailPromptDialog(context, new EmailPromptDialog.EmailPromptListener() {
                                        @Override
                                        public void onConfirm() {
                                            toggleLock(pendingHolder, pendingItem);
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    }, false);
                                }
                                // If the dialog is already showing, the pending row is left as it
                                // is and this tap is dropped.
                                if (!emailDialog.isShowing()) {
                                    // the reused dialog acts on the row of this tap
                                    pendingHolder = holder;
                                    pendingItem = item;
                                    emailDialog.show();
                                }
                            } else {
                                // An email is already stored, so the toggle goes straight through.
                                toggleLock(holder, item);
                            }
                        } else {
                            toggleLock(holder, item);
                        }
                    }
                }
            });
        } else if(viewHolder instanceof CategoryViewHolder) {
            // Read on every header bind, so rebinding after the email is saved hides the note.
            String locker_email = SharedPrefsHelper.getLocalSettingPrefs(context)
                    .getString("locker_email", "");
            final CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
            // Holders are recycled between headers, so every visibility is set explicitly each
            // time.
            holder.headerView.setVisibility(View.VISIBLE);
            holder.categoryNameView.setText(appList.get(position).title);
            if(item.rank == 5) {
                if (TextUtils.isEmpty(locker_email)) {
                    holder.emailNameView.setVisibility(View.VISIBLE);
                } else {
                    holder.emailNameView.setVisibility(View.GONE);
                }
            } else {
                holder.emailNameView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder handles only 0 and 1, the two values returned here.
        return appList.get(position).hasPackageName() ? 0 : 1;
    }

    /**
     * selected flips before the animation starts. The icon is swapped at the midpoint, when the
     * container is shrunk to 0.1 and half-turned, so the change is hidden. A toast appears only
     * when locking.
     */
    private void toggleLock(AppViewHolder holder, final AppInfoItem item){
        item.selected = !item.selected;
        if(item.selected){
            // Both branches run the same 110 ms shrink-and-turn, then a 110 ms grow-and-turn back,
            // 220 ms in all. They differ only in the icon set at the midpoint and the toast.
            ObjectAnimator flipout = ObjectAnimator.ofPropertyValuesHolder(holder.selectContainer, shrinkXHolder, shrinkYHolder,
                    rotateForwardHolder);
            flipout.setDuration(110).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    holder.selectButton.setImageResource(R.drawable.lock_list_icon_lock_on);
                    ObjectAnimator flipin = ObjectAnimator.ofPropertyValuesHolder(holder.selectContainer, growXHolder, growYHolder,
                            rotateBackHolder);
                    // flipin starts from scale 0.1 and rotation 180, the values flipout ended on,
                    // so there is no jump.
                    flipin.setDuration(110).start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            flipout.start();
            // The toast appears as the animation starts, not after it, and the string resource
            // takes the app title.
            ToastUtils.showToast(context, context.getString(R.string.app_lock_success_tip, item.title));
        }else {
            ObjectAnimator flipout = ObjectAnimator.ofPropertyValuesHolder(holder.selectContainer, shrinkXHolder, shrinkYHolder,
                    rotateForwardHolder);
            flipout.setDuration(110).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    holder.selectButton.setImageResource(R.drawable.lock_list_icon_lock_off);
                    ObjectAnimator flipin = ObjectAnimator.ofPropertyValuesHolder(holder.selectContainer, growXHolder, growYHolder,
                            rotateBackHolder);
                    flipin.setDuration(110).start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            flipout.start();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than 0 or 1, which getItemViewType never returns.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater li = LayoutInflater.from(context);
        switch (viewType){
            case 0:
                holder = new AppViewHolder(li.inflate(R.layout.list_item_lock_app, parent, false));
                break;
            case 1:
                holder = new CategoryViewHolder(li.inflate(R.layout.list_item_lock_category, parent, false));
                break;
        }
        return holder;
    }

    private class AppViewHolder extends RecyclerView.ViewHolder{

        private View bottomView;
        private ImageView appIconView;
        private TextView appNameView;
        private ImageView selectButton;
        private FrameLayout selectContainer;

        public AppViewHolder(View itemView) {
            super(itemView);

            bottomView = (View) itemView.findViewById(R.id.bottom_view);
            appIconView = (ImageView) itemView.findViewById(R.id.appIcon);
            appNameView = (TextView) itemView.findViewById(R.id.appName);
            selectButton = (ImageView) itemView.findViewById(R.id.select_btn);
            // The container, not the button, is animated, so the icon and its frame turn together.
            selectContainer = (FrameLayout) itemView.findViewById(R.id.frame_container_select_btn);
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder{

        private View headerView;
        private TextView categoryNameView;
        private TextView emailNameView;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            // Every header bind sets this view visible.
            headerView = (View) itemView.findViewById(R.id.v_blank_header);
            categoryNameView = (TextView) itemView.findViewById(R.id.category_name);
            emailNameView = (TextView) itemView.findViewById(R.id.email_name);
        }
    }
}
