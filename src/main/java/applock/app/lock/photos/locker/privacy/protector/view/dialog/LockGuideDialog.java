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
 * Shows up to three app images from the given paths. Tapping one posts a NamedValue holding its
 * path, and every tap closes the dialog.
 */
public class LockGuideDialog extends Dialog implements View.OnClickListener{
    private View closeView,appsLayout;
    private ImageView firstImage,secondImage,thirdImage;
    private ArrayList<String> paths;
    private Context context;

    public LockGuideDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        this.context=context;
    }

    /**
     * Must be set before the dialog is first created. Images are loaded only from onCreate, so a
     * later call changes what a tap posts but not the images shown.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.iv_1:
                // iv_1, iv_2 and iv_3 map to indexes 0, 1 and 2. A tap on a slot with no matching
                // path only dismisses.
                if(paths!=null&&paths.size()>=1) {
                    String path=paths.get(0);
                    EventBus.getDefault().post(new NamedValue(path));
                }
                dismiss();
                break;
            case R.id.iv_2:
                if(paths!=null&&paths.size()>=2) {
                    String path = paths.get(1);
                    EventBus.getDefault().post(new NamedValue(path));
                }
                dismiss();
                break;
            case R.id.iv_3:
                if(paths!=null&&paths.size()>=3) {
                    String path = paths.get(2);
                    EventBus.getDefault().post(new NamedValue(path));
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
        // Needs the views looked up above, so it must stay after the findViewById calls.
        loadImages();
    }
    private void loadImages(){
        // A null or empty list hides the whole ll_apps row. Otherwise slots beyond the list size
        // are GONE; with 2 paths, iv_1 and iv_2 show and iv_3 is hidden.
        if (paths != null && paths.size() > 0) {
            appsLayout.setVisibility(View.VISIBLE);
            // The outer check already guarantees at least one path, so this condition is always
            // true.
            if(paths.size()>=1){
                String path =paths.get(0);
                firstImage.setVisibility(View.VISIBLE);
                // The same request chain is repeated for all three slots. A change here should be
                // mirrored in the other two.
                GlideRequestManagers.with(context)
                        .load(new PathModel(path))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(0)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(firstImage);
            } else {
                firstImage.setVisibility(View.GONE);
            }
            if(paths.size()>=2){
                secondImage.setVisibility(View.VISIBLE);
                String path =paths.get(1);
                GlideRequestManagers.with(context)
                        .load(new PathModel(path))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(0)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(secondImage);
            } else {
                secondImage.setVisibility(View.GONE);
            }
            if(paths.size()>=3){
                thirdImage.setVisibility(View.VISIBLE);
                String path =paths.get(2);
                GlideRequestManagers.with(context)
                        .load(new PathModel(path))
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
