/*
 * Shows apps grouped under category headers in a RecyclerView: an item with a package name becomes
 * an app row, and one without becomes a header row. A tap on an app row passes up to two gates
 * before toggleLock runs: a stored usage-permission flag and, for rank 4 items with no saved
 * e-mail, an e-mail prompt. toggleLock then flips the item, animates its lock icon and edits the
 * shared lockMode, which is saved through AppListManager and announced on EventBus. setLockMode
 * has to be called before taps for any lock list to change; while lockMode is null, only the flag,
 * icon and toast change.
 */
package applock.app.lock.photos.locker.privacy.protector.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.activity.AppUsagePermissionActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.HomePreferenceSelectActivity;
import applock.app.lock.photos.locker.privacy.protector.manager.AppListManager;
import applock.app.lock.photos.locker.privacy.protector.bean.AppInfoItem;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeBean;
import applock.app.lock.photos.locker.privacy.protector.module.glide.GlideRequestManagers;
import applock.app.lock.photos.locker.privacy.protector.module.glide.PathModel;
import applock.app.lock.photos.locker.privacy.protector.util.AppUtils;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.ToastUtils;
import applock.app.lock.photos.locker.privacy.protector.view.dialog.EmailPromptDialog;
import applock.app.lock.photos.locker.privacy.protector.view.dialog.UsagePermissionDialog;

import java.util.List;

import de.greenrobot.event.EventBus;

public class LockAppAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Forward rotation and shrink make the first 110 ms half of a flip, and grow with backward
     * rotation make the second, so the icon turns from 0 to 360 degrees and ends looking as it
     * started. These holders are static and are reused by every animator in every adapter
     * instance.
     */
    private static final PropertyValuesHolder rotateForward = PropertyValuesHolder.ofFloat(View.ROTATION, 0.0f, 180.0f);
    private static final PropertyValuesHolder rotateBackward = PropertyValuesHolder.ofFloat(View.ROTATION, 180.0f, 360.0f);
    private static final PropertyValuesHolder scaleXShrink = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.1f);
    private static final PropertyValuesHolder scaleXGrow = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.1f, 1.0f);
    private static final PropertyValuesHolder scaleYShrink = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.1f);
    private static final PropertyValuesHolder scaleYGrow = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.1f, 1.0f);

    private Context context;
    /**
     * Lock mode edited by toggleLock; it stays null until setLockMode is called, and while it is
     * null taps touch no stored lock list.
     */
    private LockModeBean lockMode;
    /**
     * Mixed header and app entries held by reference, not copied; RecyclerView positions index
     * straight into it, so the caller must notify the adapter after changing it.
     */
    private List<AppInfoItem> items;

    /**
     * Made on the first tap that needs it and then reused, so the listener it gets at creation is
     * the one every later row uses.
     */
    private EmailPromptDialog emailDialog;
    /**
     * Row and item that the reused e-mail dialog acts on when confirmed; both are set just before
     * each show.
     */
    private AppViewHolder pendingHolder;
    private AppInfoItem pendingItem;
    private UsagePermissionDialog usageDialog;

    public LockAppAdapter2(Context context, List<AppInfoItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Views of an app row: frameView is the container that spins and scales, and selectView is the
     * lock icon inside it that is swapped mid-flip.
     */
    private class AppViewHolder extends RecyclerView.ViewHolder {

        private View bottomView;
        private ImageView appIconView;
        private TextView nameView;
        private ImageView selectView;
        private FrameLayout frameView;

        public AppViewHolder(View view) {
            super(view);
            bottomView = view.findViewById(R.id.bottom_view);
            appIconView = (ImageView) view.findViewById(R.id.appIcon);
            nameView = (TextView) view.findViewById(R.id.appName);
            selectView = (ImageView) view.findViewById(R.id.select_btn);
            frameView = (FrameLayout) view.findViewById(R.id.frame_container_select_btn);
        }
    }

    /**
     * Views of a header row; emailView is a hint that only a rank 5 header may show.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        private View headerView;
        private TextView categoryView;
        private TextView emailView;

        public CategoryViewHolder(View view) {
            super(view);
            headerView = view.findViewById(R.id.v_blank_header);
            categoryView = (TextView) view.findViewById(R.id.category_name);
            emailView = (TextView) view.findViewById(R.id.email_name);
        }
    }

    // Flips the lock state with a shrink-and-rotate animation and stores the updated lock mode.
    private void toggleLock(final AppViewHolder holder, final AppInfoItem item) {

        // The flag flips before any animation starts, so a rebind during the flip already draws
        // the new icon from item.selected.
        item.selected = !item.selected;
        if (item.selected) {

            ObjectAnimator animator;

            // Both branches run the same pair of animations and differ only in the drawable set at
            // the midpoint, the toast and the lockList edit.
            animator = ObjectAnimator.ofPropertyValuesHolder(
                    holder.frameView, scaleXShrink, scaleYShrink, rotateForward
            );

            animator
                    .setDuration(110)
                    .addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The drawable changes when the first half ends, with the frame at
                            // scale 0.1 and turned 180 degrees, so the new icon grows back in
                            // during the second half.
                            holder.selectView.setImageResource(R.drawable.lock_list_icon_lock_on);
                            ObjectAnimator.ofPropertyValuesHolder(
                                    holder.frameView, scaleXGrow, scaleYGrow, rotateBackward
                            ).setDuration(110).start();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }

                        @Override
                        public void onAnimationStart(Animator animator) {
                        }
                    });

            animator.start();

            // The success toast shows only when locking, and it appears even if lockMode is null.
            ToastUtils.showToast(context, context.getString(R.string.app_lock_success_tip, item.title));

            // The lock list is saved at once, before the 220 ms animation has finished.
            if (lockMode != null) {
                lockMode.lockList.add(item.packageName);
                saveLockMode(lockMode);
            }

        } else {

            ObjectAnimator animator;

            animator = ObjectAnimator.ofPropertyValuesHolder(
                    holder.frameView, scaleXShrink, scaleYShrink, rotateForward
            );

            animator
                    .setDuration(110)
                    .addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            holder.selectView.setImageResource(R.drawable.lock_list_icon_lock_off);
                            ObjectAnimator.ofPropertyValuesHolder(
                                    holder.frameView, scaleXGrow, scaleYGrow, rotateBackward
                            ).setDuration(110).start();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }

                        @Override
                        public void onAnimationStart(Animator animator) {
                        }
                    });

            animator.start();

            if (lockMode != null) {
                lockMode.lockList.remove(item.packageName);
                saveLockMode(lockMode);
            }
        }
    }

    /**
     * Saves the lock mode and then posts FirstEnterEvent, so the event goes out only if the save
     * did not throw. An exception from either step is caught and printed, which leaves the
     * in-memory lockList and the row already changed.
     */
    private void saveLockMode(LockModeBean lock) {

        if (lock == null) {
            return;
        }

        try {
            AppListManager.saveLockMode(lock);
            EventBus.getDefault().post(new HomePreferenceSelectActivity.FirstEnterEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The item is fetched before the type check because both row kinds use it.
        final AppInfoItem item = items.get(position);
        if (holder instanceof AppViewHolder) {
            final AppViewHolder appHolder = (AppViewHolder) holder;
            // The bottom divider shows on the last app of a group.
            if ((position + 1) == getItemCount() || ((position + 1) < getItemCount() && !items.get(position + 1).hasPackageName())) {
                // Example with items header, A, B, header, C: A at position 1 hides its divider, B
                // at 2 shows it because a header follows, and C at 4 shows it because it is last.
                appHolder.bottomView.setVisibility(View.VISIBLE);
            } else {
                appHolder.bottomView.setVisibility(View.GONE);
                // Only the app row at position 1, and only when it is not last in its group,
                // reports its place. The listener removes itself after its first call, so each
                // bind posts one AppItemEvent with the row's top, the app's icon and its title.
                if (position == 1) {
                    appHolder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int top = appHolder.itemView.getTop();
                            EventBus.getDefault().post(new AppItemEvent(top, AppUtils.getAppIcon(context, item.packageName), item.title));
                            appHolder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }
            }
            // Glide loads the icon from a PathModel keyed on the package name, caches it on disk,
            // shows no placeholder image and cross-fades it in.
            GlideRequestManagers.with(context).load(new PathModel(item.packageName)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).placeholder(0).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(appHolder.appIconView);
            appHolder.nameView.setText(item.title);
            // Set from item.selected on every bind, because a reused holder may still show another
            // app's state.
            appHolder.selectView.setImageResource(item.selected ? R.drawable.lock_list_icon_lock_on : R.drawable.lock_list_icon_lock_off);
            // A new listener is made on each bind and captures this bind's item and holder.
            appHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences localStatePrefs = SharedPrefsHelper.getLocalStatePrefs(context);
                    // Until "usage_granted" is true in the local state prefs, a tap only shows the
                    // permission dialog; confirming opens AppUsagePermissionActivity, and the tap
                    // is not replayed afterwards.
                    if (!localStatePrefs.getBoolean("usage_granted", false)) {
                        // Created once, so the same listener serves every row.
                        if (usageDialog == null) {
                            usageDialog = new UsagePermissionDialog(context, new UsagePermissionDialog.PermissionDialogListener() {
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
                        // The isShowing checks keep repeated taps from showing a dialog twice.
                        if (!usageDialog.isShowing()) {
                            usageDialog.show();
                        }
                    } else {
                        // Items of rank 4 ask for an e-mail first when none is saved yet.
                        if (item.rank == 4) {
                            SharedPreferences prefs = SharedPrefsHelper.getLocalSettingPrefs(context);
                            String email = prefs.getString("locker_email", "");
                            if (TextUtils.isEmpty(email)) {
                                if (emailDialog == null) {
                                    emailDialog = new EmailPromptDialog(context, new EmailPromptDialog.EmailPromptListener() {
                                        @Override
                                        public void onConfirm() {
                                            // Reads the pending fields rather than a captured
                                            // holder, because this listener is built once on the
                                            // first such tap and would otherwise always act on
                                            // that first row.
                                            toggleLock(pendingHolder, pendingItem);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    }, false);
                                }
                                // While the dialog is up, further taps leave pendingHolder and
                                // pendingItem unchanged, so confirming acts on the row tapped
                                // first.
                                if (!emailDialog.isShowing()) {
                                    // the reused dialog acts on the row of this tap
                                    pendingHolder = appHolder;
                                    pendingItem = item;
                                    emailDialog.show();
                                }
                            } else {
                                toggleLock(appHolder, item);
                            }
                        } else {
                            toggleLock(appHolder, item);
                        }
                    }
                }
            });
        } else if (holder instanceof CategoryViewHolder) {
            // The e-mail is read from the settings prefs on every header bind, so a rebind after
            // one is saved hides the hint.
            SharedPreferences prefs = SharedPrefsHelper.getLocalSettingPrefs(context);
            String email = prefs.getString("locker_email", "");
            CategoryViewHolder topViewHolder = (CategoryViewHolder) holder;
            topViewHolder.headerView.setVisibility(View.VISIBLE);
            topViewHolder.categoryView.setText(items.get(position).title);
            // Only a rank 5 header shows the e-mail hint, and only while no e-mail is saved;
            // visibility is set in every branch because holders are reused.
            if (item.rank == 5) {
                if (TextUtils.isEmpty(email)) {
                    topViewHolder.emailView.setVisibility(View.VISIBLE);
                } else {
                    topViewHolder.emailView.setVisibility(View.GONE);
                }
            } else {
                topViewHolder.emailView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does not rebind any rows; the icons keep following each item's selected flag, not this lock
     * mode.
     */
    public void setLockMode(LockModeBean lockMode) {
        this.lockMode = lockMode;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for app rows and 1 for headers, matching the two cases in onCreateViewHolder.
        return items.get(position).hasPackageName() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.list_item_lock_app, parent, false);
                holder = new AppViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.list_item_lock_category, parent, false);
                holder = new CategoryViewHolder(view);
                break;
        }
        // Stays null only for a view type other than 0 or 1, which getItemViewType never returns.
        return holder;
    }

    /**
     * Payload posted by the position 1 layout listener; top is the row's top edge in pixels
     * relative to its parent at that layout pass.
     */
    public static class AppItemEvent {

        private int top;

        private Drawable icon;

        private String name;

        AppItemEvent(int top, Drawable icon, String name) {
            this.top = top;
            this.icon = icon;
            this.name = name;
        }

        public int getTop() {
            return top;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }
    }
}
