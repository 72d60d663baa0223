/*
 * Lets the user pick a gallery image, preview it and enter an author name before a timed upload
 * step. Tapping the preview opens the system picker with request code 1. Without
 * WRITE_EXTERNAL_STORAGE, it first shows a popup whose grant button asks for that permission with
 * request code 3, and a grant then opens the same picker. onActivityResult marks an image as
 * selected and decodes its file path into the preview. upload checks network, selection and author
 * before a 3000 ms progress delay that resets the selection. onCreate also caches chooser activity
 * names in shared preferences on a background thread.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.DeviceCheckUtils;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.ToastUtils;

import java.util.List;

import org.json.JSONArray;

public class UpdateImageActivity extends BaseDataActivity implements View.OnClickListener {

    private EditText authorEdit;
    private ImageView backImage, previewImage;
    private View backLayout;
    private TextView uploadButton;

    /**
     * Set only by a successful pick result and cleared after the upload delay. upload will
     * not proceed while it is false.
     */
    private Boolean imageSelected = false;

    /**
     * Decodes the whole file at full size into a bitmap. If decoding fails, decodeFile returns
     * null, and that null is passed on to the preview as it is.
     */
    private void loadPreview(String path) {

        Bitmap image = BitmapFactory.decodeFile(path);
        previewImage.setImageBitmap(image);
    }

    /**
     * Looks up the views from activity_update_image, so it must run after setContentView, as
     * onCreate does. It routes the back row, the preview and the upload button to onClick.
     */
    private void bindViews() {

        backLayout = this.findViewById(R.id.ll_back);
        backImage = (ImageView) this.findViewById(R.id.update_back_iv);
        previewImage = (ImageView) this.findViewById(R.id.update_image_iv);
        uploadButton = (TextView) this.findViewById(R.id.update_button);
        authorEdit = (EditText) findViewById(R.id.edit_author);
        
        this.backLayout.setOnClickListener(this);
        this.previewImage.setOnClickListener(this);
        this.uploadButton.setOnClickListener(this);
    }

    /**
     * Built lazily the first time permission is missing and then reused; onDestroy dismisses it if
     * it is still showing.
     */
    private PopupWindow permissionPopup;

    private void showPermissionPopup() {

        // The popup is built only once; later calls skip straight to showing it again.
        if (permissionPopup == null) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The popup is as tall as the display height in pixels and is focusable, so it covers
            // the screen and takes input while it is up.
            final int devicesHeight = dm.heightPixels;
            LayoutInflater inflater = LayoutInflater.from(this);
            View popContent = inflater.inflate(R.layout.view_request_permission, null,
                    false);
            permissionPopup = new PopupWindow(popContent, ViewGroup.LayoutParams.MATCH_PARENT,
                    devicesHeight, true);
            permissionPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Undoes the window dimming applied before showing, whichever button or tap closed the
            // popup. Any exception from the window calls is ignored.
            permissionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {

                    try {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(lp);
                    } catch (Exception e) {
                    }
                }
            });
            permissionPopup.setOutsideTouchable(true);
            permissionPopup.setTouchable(true);
            permissionPopup.setAnimationStyle(R.style.contextMenuAnim);
            // A tap on the root area around the content closes the popup without asking for
            // anything.
            popContent.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    permissionPopup.dismiss();
                }
            });
            // Swallows taps on the content so they do not reach the dismissing root
            popContent.findViewById(R.id.ll_content).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                }
            });
            // Closes the popup first, then asks for storage permission with request code 3, which
            // onRequestPermissionsResult checks for.
            popContent.findViewById(R.id.tv_grant).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    permissionPopup.dismiss();
                    ActivityCompat.requestPermissions(UpdateImageActivity.this, new String[]{Manifest
                                    .permission.WRITE_EXTERNAL_STORAGE},
                            3);
                }
            });
            // Cancel only closes the popup, so the picker does not open and the preview tap can
            // show it again.
            popContent.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    permissionPopup.dismiss();
                }
            });
        }
        // Dims the activity window to alpha 0.7 with FLAG_DIM_BEHIND before showing, and the
        // dismiss listener reverses both. The isShowing check keeps a repeated tap from showing it
        // twice.
        if (!permissionPopup.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(lp);
            permissionPopup.showAtLocation((View) findViewById(R.id.rl_root), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    protected void onDestroy() {

        // Dismissing here keeps the popup from outliving the activity window.
        if (permissionPopup != null && permissionPopup.isShowing()) {
            permissionPopup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Runs the checks in order: network, then a picked image, then a non-blank author. The author
     * is trimmed, so spaces alone count as missing. The first failing check shows its toast and
     * stops the upload.
     */
    public void upload() {

        if (!DeviceCheckUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtils.showToast(this, getString(R.string.network_error));
        } else if (!imageSelected) {
            ToastUtils.showToast(this, getString(R.string.selected_picture));
        } else {
            if (TextUtils.isEmpty(authorEdit.getText().toString().trim())) {
                ToastUtils.showToast(this, getString(R.string.miss_author));
            } else {
                // This branch sends no data. The Handler waits 3000 ms on the main thread, then
                // closes the dialog, clears imageSelected, restores the placeholder drawable and
                // shows the success toast.
                final ProgressDialog loadingProgress = new ProgressDialog(UpdateImageActivity.this);
                loadingProgress.setMessage(this.getString(R.string.waiting)+"...");
                loadingProgress.show();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
        public void run() {
                            loadingProgress.dismiss();
                            imageSelected = false;
                            previewImage.setImageDrawable(getResources().getDrawable(R.drawable
                                    .up_image_button));
                            ToastUtils.showToast(getApplicationContext(),
                                    getApplicationContext().getString(R.string
                                            .upload_success));
        }
                }, 3000);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the gallery pick started in onClick or after the permission grant.
        // Other results leave the current selection unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {

            // The flag is set before the path query, so a returned pick counts as selected even
            // when no path can be read from it.
            imageSelected = true;
            Uri selectedImage = data.getData();
            // Reads the file path through the MediaStore DATA column of the returned content Uri.
            // A null cursor skips the preview.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // An empty result or one without the column leaves the preview as it is.
                if (cursor.moveToFirst() && columnIndex != -1) {
                    String picturePath = cursor.getString(columnIndex);
                    loadPreview(picturePath);
                }
                cursor.close();
            }

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ll_back:
                finish();
                break;
            case R.id.update_image_iv:
                // Without write storage permission, the popup explains the need and requests it.
                // With the permission, the gallery picker opens directly with request code 1.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    showPermissionPopup();
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.update_button:
                upload();
                break;
            default:
                break;

        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_image);

        this.bindViews();

        String chooserKey = "pkg_choose";
        // Caches the names of the chooser activities once, in the background
        if (TextUtils.isEmpty(SharedPrefsHelper.getLocalStatePrefs(this).getString(chooserKey, ""))) {
            // Runs off the main thread. The key is empty on first run, and also whenever no
            // chooser names were found, so the query repeats on later starts.
            new Thread(new Runnable() {
                @Override
        public void run() {
                    try {
                        Intent it = new Intent(Intent.ACTION_CHOOSER);
                        PackageManager pm = getPackageManager();
                        List<ResolveInfo> choosers = pm.queryIntentActivities(it, 0);
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < choosers.size(); i++) {
                            ResolveInfo info = choosers.get(i);
                            // Entries with an empty activity name are skipped.
                            if (!TextUtils.isEmpty(info.activityInfo.name)) {
                                array.put(info.activityInfo.name);
                            }
                        }
                        // An empty list is not stored, so the key stays empty and the next
                        // onCreate queries again.
                        if (array.length() > 0) {


                            // commit writes synchronously here on the background thread. Any
                            // exception in the query or the write is ignored.
                            SharedPrefsHelper.getLocalStatePrefs(UpdateImageActivity.this).edit().putString(chooserKey,
                                    array.toString()).
                                    commit();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }).start();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on request code 3. Each granted entry starts the picker, and since one
        // permission is requested, a grant opens it once; a denial does nothing.
        for (int i = 0; i < permissions.length; i++) {

            if (grantResults[i] == PackageManager.PERMISSION_GRANTED && requestCode == 3) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);
            }
        }
    }
}
