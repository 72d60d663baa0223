/*
 * Displays up to three app icons, loaded through Glide from package names, and turns a tap on an
 * icon into an EventBus post. setPackageNames must be called before the dialog is first created,
 * because onCreate calls loadImages once and that is the only place where icons and slot
 * visibility are set. onClick reads the list again at tap time, so its index checks protect
 * against a shorter or null list. The list is stored by reference; this class does not copy it.
 */
package applock.app.lock.photos.locker.privacy.protector.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.data.NamedValue;
import applock.app.lock.photos.locker.privacy.protector.module.glide.GlideRequestManagers;
import applock.app.lock.photos.locker.privacy.protector.module.glide.PathModel;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Shows the icons of up to three apps from the given package names. Tapping one posts a NamedValue
 * holding its package name, and every tap closes the dialog.
 */
public class LockGuideDialog extends Dialog implements View.OnClickListener{
    /**
     * appsLayout is the row that holds the three icons; it is hidden as a whole when there are no
     * package names.
     */
    private View closeView,appsLayout;
    private ImageView firstImage,secondImage,thirdImage;
    /**
     * Indexes 0, 1 and 2 feed the first, second and third icon slots; any entries past index 2 are
     * ignored.
     */
    private ArrayList<String> packageNames;
    /**
     * Used as the Glide request context in loadImages.
     */
    private Context context;

    public LockGuideDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        this.context=context;
    }

    public void setPackageNames(ArrayList<String> packageNames) {
        this.packageNames = packageNames;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The close icon only dismisses and posts nothing.
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_1:
                // iv_1, iv_2 and iv_3 map to indexes 0, 1 and 2. A tap on a slot with no matching
                // package name only dismisses.
                if(packageNames!=null&&packageNames.size()>=1) {
                    String packageName=packageNames.get(0);
                    // The event goes to the default EventBus instance, so only subscribers
                    // registered there receive the NamedValue.
                    EventBus.getDefault().post(new NamedValue(packageName));
                }
                dismiss();
                break;
            case R.id.iv_2:
                if(packageNames!=null&&packageNames.size()>=2) {
                    String packageName = packageNames.get(1);
                    EventBus.getDefault().post(new NamedValue(packageName));
                }
                dismiss();
                break;
            case R.id.iv_3:
                if(packageNames!=null&&packageNames.size()>=3) {
                    String packageName = packageNames.get(2);
                    EventBus.getDefault().post(new NamedValue(packageName));
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lock_guide);
        if (getWindow() != null) {
            // A transparent window background leaves only the layout's own drawing visible.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        firstImage=(ImageView)findViewById(R.id.iv_1);
        secondImage=(ImageView)findViewById(R.id.iv_2);
        thirdImage=(ImageView)findViewById(R.id.iv_3);
        closeView = findViewById(R.id.iv_close);
        appsLayout=findViewById(R.id.ll_apps);
        firstImage.setOnClickListener(this);
        secondImage.setOnClickListener(this);
        thirdImage.setOnClickListener(this);
        closeView.setOnClickListener(this);
        // Runs once per creation. Package names set after this point are used by onClick but are
        // not reflected in the icons.
        loadImages();
    }
    private void loadImages(){
        // A null or empty list hides the whole ll_apps row. Otherwise slots beyond the list size
        // are GONE; with 2 package names, iv_1 and iv_2 show and iv_3 is hidden.
        if (packageNames != null && packageNames.size() > 0) {
            appsLayout.setVisibility(View.VISIBLE);
            // The outer check already guarantees at least one name, so this condition is always
            // true.
            if(packageNames.size()>=1){
                String packageName =packageNames.get(0);
                firstImage.setVisibility(View.VISIBLE);
                // Each slot loads its icon through a PathModel built from the package name, with
                // all disk caching enabled and a cross-fade into the ImageView.
                GlideRequestManagers.with(context)
                        .load(new PathModel(packageName))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(0)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(firstImage);
            } else {
                firstImage.setVisibility(View.GONE);
            }
            // The second and third slots follow the same pattern as the first, shown only when the
            // list holds at least 2 or 3 names.
            if(packageNames.size()>=2){
                secondImage.setVisibility(View.VISIBLE);
                String packageName =packageNames.get(1);
                GlideRequestManagers.with(context)
                        .load(new PathModel(packageName))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(0)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(secondImage);
            } else {
                secondImage.setVisibility(View.GONE);
            }
            if(packageNames.size()>=3){
                thirdImage.setVisibility(View.VISIBLE);
                String packageName =packageNames.get(2);
                GlideRequestManagers.with(context)
                        .load(new PathModel(packageName))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(0)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(thirdImage);
            } else {
                thirdImage.setVisibility(View.GONE);
            }
        } else {
            appsLayout.setVisibility(View.GONE);
        }
    }
}
