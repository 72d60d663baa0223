/*
 * Shows the lock introduction screen and records that it was seen. The fingerprint section is
 * hidden below API 23 and the face id section above API 26, so both appear only on API 23 to 26.
 * The back icon behaves like the back key.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.FlurryEvents;

public class LockIntroductionActivity extends BaseDataActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);
        FlurryEvents.logIntroductionSeen("flurry.event_id.introduction.seen");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            findViewById(R.id.ll_fingerprint_introduction).setVisibility(View.GONE);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            findViewById(R.id.ll_face_id_introduction).setVisibility(View.GONE);
        }
        findViewById(R.id.introduction_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
