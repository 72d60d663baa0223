/*
 * Creates or edits a lock mode, which is a name plus a list of package names to lock. onCreate
 * reads an optional mode from the "editMode" extra, sets up the views, starts a background load of
 * the app list and reads the ad provider order. The executor thread builds the list, and
 * AddModeHandler hands it to the main thread with message 1, which fills allApps and displayedApps
 * and clears the loading flag. Search filters displayedApps out of allApps. Saving writes the mode
 * through the DAO and posts an event, and 5 seconds later message 2 closes the screen and opens
 * the result screen.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.AppLockApplication;
import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.adapter.LockAppAdapter;
import applock.app.lock.photos.locker.privacy.protector.manager.AppListManager;
import applock.app.lock.photos.locker.privacy.protector.bean.AppInfoItem;
import applock.app.lock.photos.locker.privacy.protector.module.database.DaoFactory;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeBean;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeDao;
import applock.app.lock.photos.locker.privacy.protector.util.AdConfigManager;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.ToastUtils;
import applock.app.lock.photos.locker.privacy.protector.view.RecyclerViewNoBugLinearLayoutManager;
import applock.app.lock.photos.locker.privacy.protector.view.dialog.SaveTipDialog;
import applock.app.lock.photos.locker.privacy.protector.view.dialog.SavePicProgressDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddModeActivity extends BaseDataActivity implements View.OnClickListener {

  private RecyclerView appRecyclerView;
  /**
   * Holds the result of the last load and is replaced, not filled, when message 1 arrives, so it
   * stays empty until then.
   */
  private List<AppInfoItem> allApps = new ArrayList<>();
  /**
   * The adapter holds this same list object, so it is only cleared and refilled in place and never
   * reassigned.
   */
  private List<AppInfoItem> displayedApps = new ArrayList<>();
  private LockAppAdapter adapter;

  /**
   * Holds the last text filtered on; it is reset to "" whenever the search field is emptied and
   * when search mode ends.
   */
  private String searchKeyword;
  private AppListManager appListManager;
  private ExecutorService executor;
  private EditText searchInput;
  private View loadingLayout, generalBar, appListContainer, searchBar;
  private EditText modeNameInput;
  private TextView saveApplyButton, saveButton;
  private ImageView backButton, clearSearchButton, searchIcon;
  /**
   * The mode being edited, or null for a new mode until saveMode creates one.
   */
  private LockModeBean editingMode;
  /**
   * True when a mode came in through the intent; it makes saveMode update instead of insert.
   */
  private boolean editMode;
  private boolean searchMode;
  /**
   * True only while the save-and-apply click runs saveMode.
   */
  private boolean applyMode;
  /**
   * True from loadApps until message 1 has been handled.
   */
  private volatile boolean loading;
  private SavePicProgressDialog loadingDialog;
  private AddModeHandler handler;

  /**
   * Runs on the single executor thread. It builds a new list and posts it with message 1, which
   * fills both lists and hides the loading view on the main thread.
   */
  private Runnable loadAppsTask = new Runnable() {
    @Override
    public void run() {
      List<AppInfoItem> apps = new ArrayList<>();
      if (editingMode != null) {
        apps.addAll(appListManager.getAppItems(editingMode.lockList));
      }
      else {
        apps.addAll(appListManager.getAppItems(new ArrayList<String>()));
      }
      handler.obtainMessage(1, apps).sendToTarget();
    }
  };
  private List<String> adProviders;

  /**
   * Matching ignores case and trims the query, so "Mail " matches an app titled "Gmail". Items
   * without a package name never appear in search results.
   */
  private void filterApps(String input) {
    String query = input.toLowerCase().trim();
    displayedApps.clear();
    try {
      for (AppInfoItem app : allApps) {
        if (app.hasPackageName() && app.title.toLowerCase().contains(query)) {
          displayedApps.add(app);
        }
      }
    } catch (Exception e) {
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Besides binding views, this creates the executor, the app list manager, the handler and the
   * adapter that loadApps and the watcher depend on.
   */
  private void initViews() {
    searchBar = findViewById(R.id.rl_search);
    generalBar = findViewById(R.id.rl_general);
    backButton = (ImageView) findViewById(R.id.iv_back);
    modeNameInput = (EditText) findViewById(R.id.et_mode_name);
    searchInput = (EditText) findViewById(R.id.et_app_search);
    searchIcon = (ImageView) findViewById(R.id.iv_search);
    clearSearchButton = (ImageView) findViewById(R.id.iv_delete);
    appRecyclerView = (RecyclerView) findViewById(R.id.rv);
    loadingLayout = findViewById(R.id.loading_layout);
    appListContainer = findViewById(R.id.rl_rv);
    saveButton = (TextView) findViewById(R.id.tv_save);
    saveApplyButton = (TextView) findViewById(R.id.tv_save_apply);
    searchIcon.setOnClickListener(this);
    backButton.setOnClickListener(this);
    saveApplyButton.setOnClickListener(this);
    saveButton.setOnClickListener(this);
    clearSearchButton.setOnClickListener(this);
    searchInput.addTextChangedListener(searchWatcher);
    executor = Executors.newSingleThreadExecutor();
    appListManager = new AppListManager(this);
    handler = new AddModeHandler(this);
    adapter = new LockAppAdapter(this, displayedApps);
    appRecyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
    appRecyclerView.setAdapter(adapter);
    if (editingMode != null) {
      // Prefills the name of the mode being edited and puts the cursor after it.
      modeNameInput.setText("" + editingMode.modeName);
      modeNameInput.setSelection(modeNameInput.getText().length());
    }
  }

  /**
   * Swaps the general bar for the search bar and moves focus and the keyboard to the search field.
   * A call made while already searching does nothing.
   */
  private void enterSearchMode() {
    try {
      if (!searchMode) {
        searchMode = true;
        generalBar.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        modeNameInput.clearFocus();
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        // Clearing the text fires the watcher's empty branch. That sets searchKeyword to "" before
        // any typed text is compared with it and shows all apps again.
        searchInput.setText("");
        InputMethodManager imm = (InputMethodManager) this.getApplicationContext()
            .getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Undoes enterSearchMode, hides the keyboard using the window's token and puts the full list
   * back in view.
   */
  private void exitSearchMode() {
    try {
      if (searchMode) {
        searchMode = false;
        searchKeyword = "";
        generalBar.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        searchInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(
            Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        displayedApps.clear();
        displayedApps.addAll(allApps);
        adapter.notifyDataSetChanged();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Shows the loading view and queues loadAppsTask on the single-thread executor, so loads run one
   * at a time in order.
   */
  private void loadApps() {
    loading = true;
    loadingLayout.setVisibility(View.VISIBLE);
    appListContainer.setVisibility(View.GONE);
    executor.execute(loadAppsTask);
  }

  /**
   * An empty name shows a tip and shakes the field instead of saving. Otherwise it shows a
   * progress dialog, writes the mode and posts FirstEnterEvent, then runs the ad step while
   * message 2 waits 5 seconds to close the screen.
   */
  private void saveMode() {
    if (!TextUtils.isEmpty(modeNameInput.getText().toString())) {
      if (loadingDialog == null) {
        loadingDialog = new SavePicProgressDialog(this);
      }
      if (!loadingDialog.isShowing()) {
        loadingDialog.show();
      }
      LockModeDao lockModeDao = (LockModeDao) DaoFactory.getInstance()
          .getDao(3);
      if (editingMode == null) {
        editingMode = new LockModeBean();
      }
      editingMode.modeName = modeNameInput.getText().toString();
      // Package names are rebuilt from allApps rather than displayedApps, so selected apps hidden by
      // a search still get saved. While the apps still load, an edited mode keeps its saved list.
      if (!loading || editingMode.lockList == null) {
        editingMode.lockList = new ArrayList<>();
      }
      // Example: with apps A selected, B not selected and C selected, the loop adds [A, C]. While
      // apps still load, allApps is empty and nothing is added.
      for (AppInfoItem app : allApps) {
        if (app.hasPackageName() && app.selected && !TextUtils.isEmpty(app.packageName)) {
          editingMode.lockList.add(app.packageName);
        }
      }
      // Set before the insert or update, so the stored row is already marked active.
      if (applyMode) {
        editingMode.isSelected = true;
      }
      if (editMode) {
        lockModeDao.update(editingMode);
      }
      else {
        lockModeDao.insert(editingMode);
      }
      // An active mode is the only active one, as activating it from the mode list does.
      if (editingMode.isSelected) {
        for (LockModeBean mode : lockModeDao.getAll()) {
          // Skips the saved mode itself by id and rewrites only the rows that are currently
          // active.
          if (mode.id != editingMode.id && mode.isSelected) {
            mode.isSelected = false;
            lockModeDao.update(mode);
          }
        }
      }

      EventBus.getDefault().post(new HomePreferenceSelectActivity.FirstEnterEvent());
      // Message 2 dismisses the dialog, finishes this screen and opens the result screen,
      // whichever ad path runs below.
      handler.sendEmptyMessageDelayed(2, 5000);

      AppLockApplication app = (AppLockApplication) this.getApplication();
      // The native ad page sets this flag when it opens. The first save therefore loads native
      // ads, and later saves take the interstitial path if the application allows an ad.
      boolean isAlreadyShowed = SharedPrefsHelper.getLocalStatePrefs(this)
          .getBoolean("native_interstitial_is_show", false);
      if (!isAlreadyShowed) {
        app.loadNativeAds("YOUR_ADMOB_AD_UNIT_ID", this);
      }
      else {
        if (app.shouldShowAd()) showInterstitialAd();
      }
    }
    else {
      ToastUtils.showToast(this, R.string.save_mode_name_tip);
      modeNameInput.startAnimation(AnimationUtils.loadAnimation(this,
          R.anim.shake));
    }
  }

  /**
   * A null or empty provider list, including one left by an exception, falls back to a single
   * "admob" entry. This way showInterstitialAd always has an index 0.
   */
  private void loadAdProviders() {
    try {
      AdConfigManager adConfigManager = AdConfigManager.getInstance(getApplicationContext(),
          (AppLockApplication) getApplication());
      adProviders = adConfigManager.getAdNetworks(getApplicationContext(), "RESULT_INTERSTITIAL");
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (adProviders == null || adProviders.size() == 0) {
      adProviders = new ArrayList<>();
      adProviders.add("admob");
    }
  }

  /**
   * An index past the end of the list shows nothing, and a failed lookup falls back to "admob".
   * Every name except the two no-op names loads an interstitial through the application.
   */
  public void showInterstitialAd() {
    try {
      if (adProviderIndex >= adProviders.size()) return;
      String adProvider;
      try {
        adProvider = adProviders.get(adProviderIndex);
      } catch (Exception e) {
        adProvider = "admob";
      }

      if ("facebook".equalsIgnoreCase(adProvider)) {
        // No interstitial is loaded for this provider.
      }
      else if ("admob".equalsIgnoreCase(adProvider)) {
        ((AppLockApplication) getApplication()).loadInterstitialAd(this);
      }
      else if ("none".equalsIgnoreCase(adProvider)) {
        // No interstitial is loaded for this provider.
      }
      else {
        ((AppLockApplication) getApplication()).loadInterstitialAd(this);
      }
    } catch (Exception e) {
    }
  }

  @Override
  public void onBackPressed() {
    // In search mode Back only leaves search. Otherwise a dialog asks whether to save the mode or
    // to leave without saving.
    if (searchMode) {
      exitSearchMode();
    }
    else {
      final SaveTipDialog saveTipDialog = new SaveTipDialog(this);
      saveTipDialog.setListener(new SaveTipDialog.SaveTipListener() {
        @Override
        public void onSave() {
          saveTipDialog.dismiss();
          // On an empty name, saveMode keeps the screen open and shows the tip.
          saveMode();
        }

        @Override
        public void onCancel() {
          saveTipDialog.dismiss();
          finish();
        }
      });
      saveTipDialog.show();
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_search:
        // Search is blocked while apps load, since allApps stays empty until message 1 hands
        // over the loaded list.
        if (!loading) {
          enterSearchMode();
        }
        break;
      case R.id.iv_delete:
        searchInput.setText("");
        break;
      case R.id.iv_back:
        onBackPressed();
        break;
      case R.id.tv_save:
        saveMode();
        break;
      case R.id.tv_save_apply:
        // Saves the mode and makes it the active one.
        applyMode = true;
        saveMode();
        applyMode = false;
        break;

    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_mode);
    // Without this extra, a new mode is created when the user saves.
    if (getIntent().hasExtra("editMode")) {
      editingMode = getIntent().getParcelableExtra("editMode");
      editMode = true;
    }
    // Must run before loadApps, which uses the executor, handler and views set up here. It also
    // reads editingMode to prefill the name.
    initViews();
    loadApps();
    loadAdProviders();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
    // shutdown lets a running load finish, and its message is ignored by the handler once the
    // activity is finishing.
    if (executor != null && !executor.isShutdown()) {
      executor.shutdown();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Created on the main thread, so messages are handled there. It holds the activity weakly and
   * ignores messages once the activity is gone or finishing.
   */
  static class AddModeHandler extends Handler {

    private WeakReference<AddModeActivity> activityRef;

    AddModeHandler(AddModeActivity activity) {
      super();
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      final AddModeActivity activity = activityRef.get();
      if (activity != null && !activity.isFinishing()) {
        if (msg.what == 1) {
          // The worker's list becomes allApps directly, and displayedApps is refilled because the
          // adapter keeps that object.
          activity.allApps = (List<AppInfoItem>) msg.obj;
          activity.displayedApps.clear();
          activity.displayedApps.addAll(activity.allApps);
          activity.loadingLayout.setVisibility(View.GONE);
          activity.appListContainer.setVisibility(View.VISIBLE);
          activity.adapter.notifyDataSetChanged();
          activity.loading = false;
        }
        else if (msg.what == 2) {
          if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
          }
          activity.finish();
          activity.startActivity(new Intent(activity, SaveModeResultActivity.class));
        }
      }
    }
  }

  private TextWatcher searchWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      String input = s.toString();
      if (!TextUtils.isEmpty(input)) {
        clearSearchButton.setVisibility(View.VISIBLE);
        // Filtering is skipped when only case or surrounding spaces differ. For example, with
        // keyword "mail", the input "Mail " compares equal and the list stays as it is.
        if (!searchKeyword.equalsIgnoreCase(input.trim())) {
          searchKeyword = input;
          filterApps(input);
        }
      }
      else {
        // Empty input hides the clear button and shows all apps again.
        clearSearchButton.setVisibility(View.GONE);
        searchKeyword = "";
        displayedApps.clear();
        displayedApps.addAll(allApps);
        adapter.notifyDataSetChanged();
      }
    }
  };
  /**
   * Only index 0 is used here, because nothing in this class changes it, so the first provider
   * decides.
   */
  public int adProviderIndex = 0;
}
