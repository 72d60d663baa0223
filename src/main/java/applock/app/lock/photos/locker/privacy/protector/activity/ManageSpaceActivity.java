/*
 * Shows and frees this app's storage. The data size is summed over its package data directory, and
 * the cache size over the internal, external and code cache directories; both are recomputed on
 * every resume. Clearing the cache deletes files on a background thread and sends message 1, which
 * refreshes the sizes on the main thread. Clearing data shows a toast, and 3 seconds later message
 * 3 calls ActivityManager.clearApplicationUserData. Both messages go through handleMessage, which
 * ignores them once the activity is finishing.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.ToastUtils;

import java.io.File;
import java.text.DecimalFormat;

public class ManageSpaceActivity extends BaseDataActivity implements Handler.Callback, View.OnClickListener {
    private TextView dataSizeText;
    private TextView cacheSizeText;
    private RelativeLayout clearDataView;
    private RelativeLayout clearCacheView;
    private Handler handler;

    /**
     * Adds up file lengths recursively, counting only files and not directory entries. Any
     * exception, such as listFiles returning null, ends the loop at that level and returns what
     * was counted so far, which is 0 for an unlistable directory.
     */
    private long getDirSize(File file) {
        long size = 0;
        try {
            File[] list = file.listFiles();
            for (File f : list) {
                if (f.isDirectory()) {
                    size += getDirSize(f);
                } else {
                    size += f.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Uses 1024-based units with at most two decimals. Examples: 500 gives "500 Byte", 1536 gives
     * 1536/1024 = 1.5, so "1.5 KB", 1048576 gives "1 MB", and a negative size gives "0 Byte".
     */
    private String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 0) {
            return "0 Byte";
        } else if (size < 1024) {
            return String.valueOf(size) + " Byte";
        } else if (size < 1024 * 1024) {
            double kbsize = ((double) size) / 1024;
            return df.format(kbsize) + " KB";
        } else if (size < 1024 * 1024 * 1024) {
            double mbsize = ((double) size) / 1024 / 1024;
            return df.format(mbsize) + " MB";
        } else {
            double gbsize = ((double) size) / 1024 / 1024 / 1024;
            return df.format(gbsize) + " GB";
        }
    }

    /**
     * Deletes files and walks directories without deleting the directory entries themselves, so
     * the cache folders remain. It returns false if any file deletion below fails. Example: a
     * directory with files a, which deletes, and b, which does not, gives false. A null argument
     * returns true.
     */
    private boolean deleteRecursive(File f) {
        boolean success = true;
        if (f != null) {
            if (f.isDirectory()) {
                success = true;
                for (String child : f.list()) {
                    if (!deleteRecursive(new File(f, child)) || !success) {
                        success = false;
                    } else {
                        success = true;
                    }
                }
            } else {
                success = f.delete();
            }
        }
        return success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_space);
        View backButton = findViewById(R.id.ll_back_and_quit);
        backButton.setOnClickListener(this);
        clearDataView = findViewById(R.id.rl_clear_data);
        clearCacheView = findViewById(R.id.rl_clear_cache);
        clearDataView.setOnClickListener(this);
        clearCacheView.setOnClickListener(this);
        dataSizeText = findViewById(R.id.text_data);
        cacheSizeText = findViewById(R.id.text_cache);
        handler = new Handler(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dataSizeText.setText(getDataSize());
        cacheSizeText.setText(getCacheSize());

    }

    /**
     * Returns true for message codes it handles; any other code returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (isFinishing()) {
            return false;
        }
        switch (msg.what) {
            case 1:
                dataSizeText.setText(getDataSize());
                cacheSizeText.setText(getCacheSize());
                // Restores the clear-cache row that onClick made unclickable, which prevents a
                // second clear from starting while one is running.
                clearCacheView.setClickable(true);
                return true;
            case 3:
                // Wipes all data of the app, which also ends its process
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                if (am != null) {
                    am.clearApplicationUserData();
                }
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back_and_quit:
                onBackPressed();
                break;
            case R.id.rl_clear_data:
                confirmClearData();
                // Both rows stay disabled because the data wipe is already scheduled.
                clearDataView.setEnabled(false);
                clearCacheView.setEnabled(false);
                break;
            case R.id.rl_clear_cache:
                clearCache();
                clearCacheView.setClickable(false);
                break;
        }
    }

    private void clearCache() {
        // File deletion runs off the main thread, and message 1 brings the refresh back to the
        // main thread, where the views can be updated.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File cacheFile = getCacheDir();
                File externalCacheFile = getExternalCacheDir();
                if (cacheFile != null && cacheFile.exists()) {
                    deleteRecursive(cacheFile);
                }
                if (externalCacheFile != null && externalCacheFile.exists()) {
                    deleteRecursive(externalCacheFile);
                }
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    private String getCacheSize() {
        long size = 0;
        File cacheFile = getCacheDir();
        File externalCacheFile = getExternalCacheDir();
        size += getDirSize(cacheFile);
        // getExternalCacheDir can return null when external storage is unavailable.
        if (externalCacheFile != null) {
            size += getDirSize(externalCacheFile);
        }

        // getCodeCacheDir exists only from API 21, the first level above KITKAT_WATCH.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            File internalCacheFile = getCodeCacheDir();
            size += getDirSize(internalCacheFile);
        }
        return formatSize(size);
    }

    // Warns the user, then clears the app data after a short delay
    private void confirmClearData() {
        ToastUtils.showToastLong(this, R.string.toast_exit_app_lock);
        // The 3000 ms delay gives the user time to read the long toast before the data is wiped.
        handler.sendEmptyMessageDelayed(3, 3000);
    }

    private String getDataSize() {
        return formatSize(getDirSize(new File("/data/data/" + getPackageName())));
    }
}
