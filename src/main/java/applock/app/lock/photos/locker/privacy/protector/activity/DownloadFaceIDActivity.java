/*
 * Shows a settings page with a back control and a download button that opens a store listing link.
 * The button first sends the link to the Play Store app when it is installed. On
 * ActivityNotFoundException it retries the same link with no package set, so any app that handles
 * the link can open it, and a second failure is only logged.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.AppUtils;

public class DownloadFaceIDActivity extends BaseDataActivity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_id_setting);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_download_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_download_btn:
                try {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.applock.faceid");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Setting the package limits the intent to the Play Store app; when that app
                    // is absent the intent is left open to any handler.
                    if (AppUtils.isAppInstalled(this, "com.android.vending")) {
                        intent.setPackage("com.android.vending");
                    }
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    try {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.applock.faceid");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                    catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }
}
