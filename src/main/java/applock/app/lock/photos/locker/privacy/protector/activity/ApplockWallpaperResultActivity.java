/*
 * Shows a result screen with a chain of animations that begins the first time the window gains
 * focus. A rotating view turns and fades in, then a twinkle view pulses while spinning, then the
 * background and description can shrink and slide up. Back navigation, from the system or the
 * ll_back control, is ignored until the chain sets canExit. After that, "wallpaper_result_seen" is
 * recorded in local state and the screen leaves. The move stage runs only when shouldAnimateMove
 * is true, and onResume goes to the home screen when shouldGoHome is true.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.GeneralUtils;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

@Deprecated
public class ApplockWallpaperResultActivity extends BaseDataActivity implements View.OnClickListener
{
    private boolean shouldAnimateMove;
    private boolean shouldGoHome = false;
    /**
     * Makes the animation start only on the first focus gain; later focus gains do nothing.
     */
    private boolean hasFocused;

    private View rotateView;
    private View twinkleView;

    /**
     * Set when the twinkle stage ends; startMoveAnimation checks it before doing anything.
     */
    private boolean animationDone;
    /**
     * Gate for back navigation; it is set only at the end of the animation chain.
     */
    private boolean canExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_wallpaper_result);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarColor(getResources().getColor(R.color.guide_color_primary));
        }
        initViews();
        setupExtras();
        setupListeners();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (shouldGoHome) {
            // When set, this replaces this screen with HomePreferenceSelectActivity on resume.
            Intent intent = new Intent(this, HomePreferenceSelectActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocused && hasFocus) {
            hasFocused = true;
            // Both views are hidden first. The rotating view reappears when its animator starts,
            // and the twinkle view reappears when the first stage ends.
            rotateView.setVisibility(View.GONE);
            twinkleView.setVisibility(View.GONE);
            startRotateAnimation();
        }
    }

    private void initViews()
    {
        LinearLayout backBtn = (LinearLayout)findViewById(R.id.ll_back);
        rotateView = findViewById(R.id.v_rotation);
        twinkleView = findViewById(R.id.v_twinkle);
        backBtn.setOnClickListener(this);
    }

    private void startRotateAnimation()
    {
        // Turns the view from 0 to 45 degrees over 1 s. The overshoot interpolator carries the
        // value past 45 before it settles. Alpha is value / 45, so 9 gives 0.2 and 45 gives 1.0.
        ValueAnimator initialAnimator = ValueAnimator.ofInt(0, 45);
        initialAnimator.setDuration(1000);
        initialAnimator.setInterpolator(new OvershootInterpolator());
        initialAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int value = (int)animation.getAnimatedValue();
                rotateView.setRotation(value);
                rotateView.setAlpha(value / 45F);
            }
        });
        initialAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                rotateView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                twinkleView.setVisibility(View.VISIBLE);
                // Scales from 0 up to 1 and back to 0 over 1 s, so the twinkle is full size
                // halfway through.
                ValueAnimator twinkleAnimator = ValueAnimator.ofFloat(0F, 1F, 0F);
                twinkleAnimator.setDuration(1000);
                twinkleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        float value = (float)animation.getAnimatedValue();
                        twinkleView.setScaleX(value);
                        twinkleView.setScaleY(value);
                    }
                });
                twinkleAnimator.addListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        // The view animation from resources runs at the same time as the scale
                        // pulse.
                        Animation rotateAnimation = AnimationUtils.loadAnimation(ApplockWallpaperResultActivity.this, R.anim.result_rotate_anim);
                        twinkleView.startAnimation(rotateAnimation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // Hides the twinkle, marks the chain done and moves to the move stage.
                        twinkleView.setVisibility(View.GONE);
                        animationDone = true;
                        startMoveAnimation();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {
                    }
                });
                twinkleAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
        initialAnimator.start();
    }

    private void startMoveAnimation()
    {
        // Without the move stage, exit is allowed as soon as the twinkle ends.
        if (animationDone && !shouldAnimateMove) {
            canExit = true;
        }
        if (animationDone && shouldAnimateMove) {
            AnimatorSet animatorSet = new AnimatorSet();
            View backView = findViewById(R.id.v_bg);
            View desView = findViewById(R.id.tv_des);
            // All four animators run together for 1 s, starting from each view's current values.
            // The background scales to 0.57 and rises by 138 dp converted to pixels, and the
            // description rises by 175 dp.
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(backView, "scaleX", backView.getScaleX(), 0.57f).setDuration(1000);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(backView, "scaleY", backView.getScaleY(), 0.57f).setDuration(1000);
            ObjectAnimator backMoveAnimator = ObjectAnimator.ofFloat(backView, "translationY", backView.getTranslationY(), -GeneralUtils.dpToPx(this, 138)).setDuration(1000);
            ObjectAnimator descMoveAnimator = ObjectAnimator.ofFloat(desView, "translationY", desView.getTranslationY(), -GeneralUtils.dpToPx(this, 175)).setDuration(1000);
            animatorSet.play(scaleXAnimator).with(scaleYAnimator).with(backMoveAnimator).with(descMoveAnimator);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    canExit = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancelling also unlocks exit, so back does not stay blocked after an
                    // interrupted move.
                    canExit = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        }
    }

    private void setupExtras()
    {

    }

    private void setupListeners()
    {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.ll_back:
                // Goes through onBackPressed so the canExit gate applies to this control as well.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back presses before canExit are dropped. commit stores the seen flag synchronously
        // before the screen leaves.
        if (canExit) {
            SharedPrefsHelper.getLocalStatePrefs(this)
                    .edit()
                    .putBoolean("wallpaper_result_seen", true)
                    .commit();
            super.onBackPressed();
        }
    }
}
