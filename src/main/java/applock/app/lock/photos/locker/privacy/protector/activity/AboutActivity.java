/*
 * Shows an about screen with the installed app's version name and three tappable items: share,
 * rate, and terms and policy. onCreate binds the views and registers the activity itself as the
 * click listener for all three, so onClick routes each tap by its view id.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.manager.RatingManager;
import applock.app.lock.photos.locker.privacy.protector.util.FlurryEvents;
import applock.app.lock.photos.locker.privacy.protector.util.WallpaperUtils;

public class AboutActivity extends BaseDataActivity implements View.OnClickListener {
  @Override
  public void onClick(View v) {
    // Only the three ids registered in onCreate reach this switch; any other id falls to default
    // and does nothing.
    switch (v.getId()) {
      case R.id.share_btn:
        WallpaperUtils.shareApp(this);
        // The share tap is counted as an event after the share has been handed off.
        FlurryEvents.logClickTimes("flurry.event_id.share.click_time");
        break;
      case R.id.rate_app_btn:
        RatingManager.getInstance().showRatingDialog(this);
        break;
      case R.id.terms_policy:
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(intent);
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    RelativeLayout shareBtnLayout = (RelativeLayout) findViewById(R.id.share_btn);
    RelativeLayout rateAppLayout = (RelativeLayout) findViewById(R.id.rate_app_btn);
    TextView termsAndPolicy = (TextView) findViewById(R.id.terms_policy);
    TextView versionText = (TextView) findViewById(R.id.version_text);
    PackageManager packageManager = getPackageManager();
    try {
      // Flags 0 asks for no extra package data, since only versionName is read from the app's own
      // package.
      PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
      versionText.setText(packageInfo.versionName);
    } catch (PackageManager.NameNotFoundException e) {
      // If the lookup fails, a fixed version string is shown so the label still shows a version.
      versionText.setText("1.0.4");
      e.printStackTrace();
    }
    shareBtnLayout.setOnClickListener(this);
    rateAppLayout.setOnClickListener(this);
    termsAndPolicy.setOnClickListener(this);
  }
}
