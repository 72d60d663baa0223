/*
 * Shows a success screen once app locking is set up. It reports how many packages AppListManager
 * has stored as locked, shows their icons and animates the description and success blocks into
 * view. When opened with from=lock_guide, onCreate first sets locker_setting_enable to true in the
 * local settings preferences. onPause and onResume share boolean fields that decide whether to
 * replay the animation or open ApplockGuideActivity with CLEAR_TOP and finish.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.manager.AppListManager;
import applock.app.lock.photos.locker.privacy.protector.util.AppUtils;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

import java.util.List;

public class AppLockResultActivity extends BaseDataActivity {

    private List<String> lockedPackages;

    private View successLayout;
    private View descLayout;
    private String fromSource;

    private boolean animationPlayed = false;
    private boolean resumedAfterPause = false;
    private boolean needsRedirect = false;
    private boolean returnedFromPause = false;
    private boolean animationFinished = false;
    private boolean pendingFlag = false;

    /**
     * Expects the icon row to hold at least six children, indexed 0 to 5. With 3 packages, child 5
     * is hidden, children 0–2 get icons, and children 3 and 4 keep their layout content. With 8
     * packages, child 4 is hidden, children 0–3 get the first four icons, and child 5 stays
     * visible.
     */
    private void showLockedApps() {
        lockedPackages = new AppListManager(this).getStoredLockedPackages();

        TextView title = (TextView) findViewById(R.id.protected_apps_title);
        // The package count is passed as the format argument of the title string.
        title.setText(getString(R.string.apps_lock_count_title, lockedPackages.size()));

        LinearLayout lockedAppIconsLayout = (LinearLayout) findViewById(R.id.ll_protected_apps);

        if (lockedPackages.size() == 0) {
            lockedAppIconsLayout.setVisibility(View.GONE);
        } else if (lockedPackages.size() <= 5) {
            lockedAppIconsLayout.getChildAt(5).setVisibility(View.GONE);
            for (int i = 0; i < lockedPackages.size(); i++) {
                ImageView icon = (ImageView) lockedAppIconsLayout.getChildAt(i);
                icon.setImageDrawable(AppUtils.getAppIcon(this, lockedPackages.get(i)));
            }
        } else {
            lockedAppIconsLayout.getChildAt(4).setVisibility(View.GONE);
            for (int i = 0; i < 4; i++) {
                ImageView icon = (ImageView) lockedAppIconsLayout.getChildAt(i);
                icon.setImageDrawable(AppUtils.getAppIcon(this, lockedPackages.get(i)));
            }
        }
    }

    /**
     * The margin runs from -256dp to 16dp over 800 ms after a 300 ms delay, so the slide ends at
     * 1100 ms. The alpha runs from 0 to 1 over 1200 ms starting at 1200 ms, so the fade begins
     * just after the slide ends. animationFinished becomes true only when the fade ends.
     */
    private void startEntranceAnimation() {
        ValueAnimator marginAnimator = ValueAnimator.ofInt(AppUtils.dpToPx(this, -256), AppUtils.dpToPx(this, 16));
        marginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ((RelativeLayout.LayoutParams) descLayout.getLayoutParams())
                        .setMargins((int) animation.getAnimatedValue(), 0, 0, 0);
                // Setting the params again makes the view lay itself out anew; changing the
                // margins in place does not move it on screen.
                descLayout.setLayoutParams(descLayout.getLayoutParams());
            }
        });
        marginAnimator.setDuration(800);
        marginAnimator.setStartDelay(300);

        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                successLayout.setAlpha((float) animation.getAnimatedValue());
            }
        });
        alphaAnimator.setDuration(1200);
        alphaAnimator.setStartDelay(1200);
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationFinished = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        marginAnimator.start();
        alphaAnimator.start();
    }

    @Override
    public void onBackPressed() {
        if (animationFinished) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_result);

        fromSource = getIntent().getStringExtra("from");

        if ("lock_guide".equals(fromSource)) {
            try {
                SharedPreferences prefs = SharedPrefsHelper.getLocalSettingPrefs(this);
                SharedPrefsHelper.getGuideSettingPrefs(this)
                        .getString("locker_setting_locked_apps", "");
                prefs.edit()
                        .putBoolean("locker_setting_enable", true).commit();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // These must be found before startEntranceAnimation, whose listeners write to them.
        successLayout = findViewById(R.id.ll_app_lock_set_success);
        descLayout = findViewById(R.id.ll_result_desc);
        showLockedApps();
        if (!animationPlayed)
            startEntranceAnimation();


        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Records that the screen went to the background after the animation had played, so
        // onResume can replay it.
        if (animationPlayed)
            resumedAfterPause = true;

        // Records a pause while a redirect was pending; onResume uses it in the interstitial flag.
        if (needsRedirect)
            returnedFromPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (needsRedirect) {
            // Clearing the flag first means the redirect is acted on only once.
            needsRedirect = false;

            if ("lock_guide".equals(fromSource)) {
                Intent intent = new Intent(this, ApplockGuideActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("from_result", "from_result");
                intent.putExtra("click_from", "app_lock_guide_授权成功结果页返回");
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, ApplockGuideActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("from_result", "from_result");
                // True only when neither pause flag was set during this activity's life.
                intent.putExtra("isShowInterstitialAd", !resumedAfterPause && !returnedFromPause);
                startActivity(intent);
                finish();
            }
        } else if (animationPlayed && resumedAfterPause) {
            // Replays the entrance animation after a return from the background, clearing the flag
            // first.
            animationPlayed = false;
            startEntranceAnimation();
        }
    }
}
