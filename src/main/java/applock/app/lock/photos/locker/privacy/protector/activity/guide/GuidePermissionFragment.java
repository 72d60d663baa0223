/*
 * Guides the user through granting usage-stats access and the draw-over-other-apps permission,
 * then lets them leave the guide. onCreate() reads both grants and, for each one still missing on
 * an API level that has the op, registers an OpChangeListener with AppOpsManager. A matching op
 * change stops that watch and, if the fragment is not resumed, brings ApplockGuideActivity back to
 * the front. onResume() reads the grants again and disables the buttons for grants already held,
 * while the buttons open helper activities that request each permission. The skip link finishes
 * the guide at once or, if a grant is missing, asks through DataUsageDialog first.
 */
package applock.app.lock.photos.locker.privacy.protector.activity.guide;

import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.activity.AppUsagePermissionActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.ApplockGuideActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.DrawOverAllActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.HomePreferenceSelectActivity;
import applock.app.lock.photos.locker.privacy.protector.util.DeviceCheckUtils;
import applock.app.lock.photos.locker.privacy.protector.util.PermissionHelper;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.view.dialog.DataUsageDialog;

import java.lang.ref.WeakReference;

public class GuidePermissionFragment extends Fragment implements
    View.OnClickListener {

  /**
   * Stays null if the system service lookup in onCreate() throws or returns null; every use checks
   * for that.
   */
  private AppOpsManager appOps;
  private Button overlayButton;
  /**
   * The two ops get separate listener instances, so each one can be unregistered on its own with
   * stopWatchingMode.
   */
  private GuidePermissionFragment.OpChangeListener overlayListener;
  /**
   * overlayShown and usageShown are only filled from saved state in onActivityCreated().
   */
  private boolean overlayShown;

  private View rootView;
  private Button usageButton;
  private GuidePermissionFragment.OpChangeListener usageListener;
  private boolean usageShown;
  /**
   * Each flag is true only while its listener is registered, and is cleared before unregistering,
   * so the handlers and onDestroy() unregister a listener at most once.
   */
  private boolean watchingOverlay, watchingUsage;

  /**
   * Set true in onResume() and false in onPause(). The op handlers relaunch the guide only while it is false.
   */
  private boolean resumed;
  /**
   * Both grants are computed in onCreate() and refreshed in onResume(); onCreateView() and the
   * skip link read the latest values.
   */
  private boolean overlayGranted = false;
  private boolean usageGranted = false;

  /**
   * Reached from OpChangeListener on any change to the usage-stats op, which may be a revoke as
   * well as a grant, so access is checked again before anything is done.
   */
  private void handleUsageAccessChange(String op, String packageName) {
    try {
      // The watching flag makes a late callback do nothing once the watch has already been
      // stopped.
      if (this.watchingUsage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DeviceCheckUtils.hasUsageStatsAccess(getContext())) {
        this.watchingUsage = false;
        if (this.appOps != null) {
          this.appOps.stopWatchingMode(this.usageListener);
        }

        // Bring the guide back to the front once access has been granted in settings
        if (!this.resumed) {
          Intent intent = new Intent(getContext(), ApplockGuideActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          // The intent is wrapped in a PendingIntent and sent at once; any exception from send()
          // falls into the empty catch, so a failed relaunch is silent.
          PendingIntent.getActivity(getContext(), 6, intent, PendingIntent.FLAG_UPDATE_CURRENT).send();
        }
      }
    } catch (Exception e) {
    }

  }

  public static GuidePermissionFragment newInstance() {
    return new GuidePermissionFragment();
  }

  /**
   * Unlike the usage handler, this does not check the grant again: the first change to the overlay
   * op stops the watch and relaunches the guide, whatever the new mode is.
   */
  private void handleOverlayChange(String op, String packageName) {
    try {
      if (this.watchingOverlay) {
        this.watchingOverlay = false;
        if (this.appOps != null) {
          this.appOps.stopWatchingMode(this.overlayListener);
        }

        // Uses the same intent and request code as the usage handler, so both resolve to the same
        // PendingIntent, and FLAG_UPDATE_CURRENT just refreshes it.
        if (!this.resumed) {
          Intent intent = new Intent(getContext(), ApplockGuideActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          PendingIntent.getActivity(getContext(), 6, intent, PendingIntent.FLAG_UPDATE_CURRENT).send();
        }
      }
    } catch (Exception e) {
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated view is kept in rootView and returned again whenever the view is recreated, so
    // inflation and listener wiring run only once per fragment instance.
    if (this.rootView == null) {
      this.rootView = inflater.inflate(R.layout.fragment_new_guide_permission, container, false);
      this.usageButton = (Button) this.rootView
          .findViewById(R.id.guide_permission_btn_usage_access);
      this.overlayButton = (Button) this.rootView
          .findViewById(R.id.guide_permission_btn_draw_overall);
      TextView goHomeText = (TextView) this.rootView
          .findViewById(R.id.tv_tip_go_to_home_page);
      this.usageButton.setOnClickListener(this);
      this.overlayButton.setOnClickListener(this);
      goHomeText.setOnClickListener(this);
      // Below Lollipop the usage-access row is always hidden and the overlay row is never hidden
      // by grant; from Lollipop on, each row is hidden if its grant was already present in
      // onCreate().
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        this.rootView
            .findViewById(R.id.guide_permission_des_usage_access)
            .setVisibility(View.GONE);
        this.usageButton.setVisibility(View.GONE);
      } else {
        if (this.usageGranted) {
          this.rootView
              .findViewById(R.id.guide_permission_des_usage_access)
              .setVisibility(View.GONE);
          this.usageButton.setVisibility(View.GONE);
        }

        if (this.overlayGranted) {
          this.rootView
              .findViewById(R.id.guide_permission_des_draw_overall)
              .setVisibility(View.GONE);
          this.overlayButton.setVisibility(View.GONE);
        }
      }
    }

    return this.rootView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Below Lollipop usage access counts as granted, so there the skip link only waits on the
    // overlay grant.
    this.usageGranted =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || DeviceCheckUtils.hasUsageStatsAccess(getContext());
    this.overlayGranted = PermissionHelper.hasOverlayPermission(getContext());

    try {
      this.usageListener = new GuidePermissionFragment.OpChangeListener(this);
      this.overlayListener = new GuidePermissionFragment.OpChangeListener(this);
      this.appOps = (AppOpsManager) this.getContext().getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
      if (this.appOps != null) {
        // Watches start only for grants still missing and only where the op string exists: usage
        // stats from Lollipop, system-alert-window from Marshmallow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !this.usageGranted) {
          this.appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, this.getContext().getPackageName(), this.usageListener);
          // The flag is set only after startWatchingMode returns, so a registration that throws
          // leaves it false and nothing is unregistered later.
          this.watchingUsage = true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !this.overlayGranted) {
          this.appOps
              .startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, this.getContext().getPackageName(), this.overlayListener);
          this.watchingOverlay = true;
        }
      }
    } catch (Exception e) {
    }

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs only when the fragment is recreated with saved state; rows saved as shown are made
    // visible again, overriding any hiding done in onCreateView(). A missing key reads as false
    // and leaves the row as onCreateView() set it.
    if (savedInstanceState != null) {
      try {
        this.usageShown = savedInstanceState.getBoolean("isUsageShow");
        this.overlayShown = savedInstanceState.getBoolean("isDrawoverShow");
        if (this.usageShown && this.rootView != null) {
          this.rootView
              .findViewById(R.id.guide_permission_des_usage_access)
              .setVisibility(View.VISIBLE);
          if (this.usageButton != null) {
            this.usageButton.setVisibility(View.VISIBLE);
          }
        }

        if (this.overlayShown && this.rootView != null) {
          this.rootView
              .findViewById(R.id.guide_permission_des_draw_overall)
              .setVisibility(View.VISIBLE);
          if (this.overlayButton != null) {
            this.overlayButton.setVisibility(View.VISIBLE);
          }
        }
      } catch (Exception e) {
      }
    }

  }

  /**
   * Stores each description row's visibility test as a boolean for onActivityCreated(). If that throws, for
   * example when rootView is null, the keys are left unset.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    try {
      boolean shown;
      if (this.rootView
          .findViewById(R.id.guide_permission_des_usage_access)
          .getVisibility() == View.VISIBLE) {
        shown = true;
      } else {
        shown = false;
      }

      outState.putBoolean("isUsageShow", shown);
      if (this.rootView
          .findViewById(R.id.guide_permission_des_draw_overall)
          .getVisibility() == View.VISIBLE) {
        shown = true;
      } else {
        shown = false;
      }

      outState.putBoolean("isDrawoverShow", shown);
    } catch (Exception e) {
    }

  }

  /**
   * Marks the guide complete and enables the locker in two separate preference files, committing
   * each synchronously before leaving. FLAG_ACTIVITY_CLEAR_TOP clears anything above an existing
   * HomePreferenceSelectActivity, and the host activity is finished so the guide is gone from the
   * stack.
   */
  private void finishGuide() {
    SharedPrefsHelper.getLocalStatePrefs(this.getContext()).edit()
        .putBoolean("locker_stat_guide_complete", true).commit();
    SharedPrefsHelper.getLocalSettingPrefs(this.getContext()).edit().putBoolean("locker_setting_enable", true).commit();
    Intent intent = new Intent(this.getContext(), HomePreferenceSelectActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    this.startActivity(intent);
    this.getActivity().finish();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.guide_permission_btn_draw_overall:
        Intent overlayIntent = new Intent(this.getContext(), DrawOverAllActivity.class);
        // NO_HISTORY keeps the helper activity off the back stack once the user leaves it.
        overlayIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        this.startActivity(overlayIntent);
        break;
      case R.id.guide_permission_btn_usage_access:
        Intent usageIntent = new Intent(this.getContext(), AppUsagePermissionActivity.class);
        usageIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        this.startActivity(usageIntent);
        break;
      case R.id.tv_tip_go_to_home_page:
        // With both grants held the guide finishes at once; otherwise DataUsageDialog is told
        // which grants are present, and finishGuide() runs only if the user picks skip there.
        if (overlayGranted && usageGranted) {
          finishGuide();
        } else {
          DataUsageDialog dataUsageDialog = DataUsageDialog.newInstance(usageGranted, overlayGranted);
          dataUsageDialog.setListener(new DataUsageDialog.DataUsageListener() {
            @Override
            public void onSkip() {
              finishGuide();
            }
          });
          dataUsageDialog.show(getFragmentManager(), "tag_guide_skip_dialog");
        }
      default:
        break;
    }

  }

  /**
   * Grants are read again on every onResume(), since the user may be returning from settings. A granted
   * button is disabled and relabeled; nothing here reverts it if access is later revoked.
   */
  @Override
  public void onResume() {
    super.onResume();
    this.resumed = true;
    this.usageGranted =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || DeviceCheckUtils.hasUsageStatsAccess(getContext());
    this.overlayGranted = PermissionHelper.hasOverlayPermission(getContext());
    // The buttons are used without null checks, relying on onCreateView() having run first, which
    // the fragment lifecycle gives before onResume().
    if (this.usageGranted) {
      this.usageButton.setEnabled(false);
      this.usageButton
          .setText(R.string.new_guide_permission_enabled);
      this.usageButton.setTextColor(this.getResources().getColor(R.color.text_black0));
    }

    if (this.overlayGranted) {
      this.overlayButton.setEnabled(false);
      this.overlayButton
          .setText(R.string.new_guide_permission_enabled);
      this.overlayButton.setTextColor(this.getResources().getColor(R.color.text_black0));
    }

  }

  @Override
  public void onPause() {
    super.onPause();
    this.resumed = false;
  }

  @Override
  public void onDestroy() {
    // Unregisters any watch still active so neither listener stays registered with AppOpsManager
    // after the fragment; the flags skip watches the handlers already stopped.
    super.onDestroy();

    try {
      if (this.appOps != null) {
        if (this.watchingUsage) {
          this.watchingUsage = false;
          this.appOps.stopWatchingMode(this.usageListener);
        }

        if (this.watchingOverlay) {
          this.watchingOverlay = false;
          this.appOps.stopWatchingMode(this.overlayListener);
        }
      }
    } catch (Exception e) {
    }

  }

  /**
   * A static class holding a WeakReference, so the registered listener does not keep the fragment
   * reachable. Callbacks are dropped once the fragment is gone or getActivity() is null or finishing.
   */
  public static class OpChangeListener implements AppOpsManager.OnOpChangedListener {

    private WeakReference<GuidePermissionFragment> ref;

    OpChangeListener(GuidePermissionFragment fragment) {
      this.ref = new WeakReference<>(fragment);
    }

    @Override
    public void onOpChanged(String op, String packageName) {
      GuidePermissionFragment fragment = this.ref.get();
      if (fragment != null && fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
        // Ops are matched by their string name; any other op is ignored.
        if (AppOpsManager.OPSTR_GET_USAGE_STATS.equals(op)) {
          fragment.handleUsageAccessChange(op, packageName);
        } else if (AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW.equals(op)) {
          fragment.handleOverlayChange(op, packageName);
        }
      }

    }
  }
}
