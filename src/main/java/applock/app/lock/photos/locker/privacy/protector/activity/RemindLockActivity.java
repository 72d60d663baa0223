/*
 * loadApps fetches app items on a worker thread. appsLoadedListener appends them to apps, records
 * preselected packages and signals messageHandler. On the main thread, messageHandler hides the
 * preparing view, starts the guide animation, adds the header and attaches the adapter.
 * selectedPackages is shared: the load callback fills it and the adapter changes it through
 * selectionListener on row taps.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.adapter.GuideLockAppAdapter;
import applock.app.lock.photos.locker.privacy.protector.manager.AppListManager;
import applock.app.lock.photos.locker.privacy.protector.bean.AppInfoItem;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeBean;
import applock.app.lock.photos.locker.privacy.protector.util.ToastUtils;
import applock.app.lock.photos.locker.privacy.protector.view.AppLockGuide;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Guide screen listing apps to lock. Apps that load already selected start out in the selection. The start
 * button adds the selection to the default lock mode.
 */
public class RemindLockActivity extends BaseDataActivity implements View.OnClickListener {

	private AppLockGuide guideView;

	private View guideHeaderView = null;

	private View contentLayout;

	private ListView appListView;
	private Button startProtectButton;
	private GuideLockAppAdapter appAdapter;
	private List<AppInfoItem> apps;
	private List<String> selectedPackages;
	private boolean listLoaded = false;

	/**
	 * The adapter calls these as rows are toggled; remove drops one matching entry, so a package
	 * added twice needs two unlocks to leave.
	 */
	private GuideLockAppAdapter.AppLockListener selectionListener = new GuideLockAppAdapter.AppLockListener() {

		@Override
		public void onAppLocked(String packageName) {
			selectedPackages.add(packageName);
		}

		@Override
		public void onAppUnlocked(String packageName) {
			selectedPackages.remove(packageName);
		}
	};

	/**
	 * Inflates the header and builds the adapter over apps, so items later added to that list
	 * reach the adapter.
	 */
	private void setupAdapter() {
		guideHeaderView = LayoutInflater.from(this).inflate(
				R.layout.applock_guide_header_view, null);
		appAdapter = new GuideLockAppAdapter(this, apps, selectionListener);
	}

	/**
	 * The thread only starts loading; the results arrive through appsLoadedListener.
	 */
	public void loadApps() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				new AppListManager(RemindLockActivity.this).loadAppItems(appsLoadedListener);
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind_lock);

		guideView = (AppLockGuide) findViewById(R.id.alg_guide);
		guideView.setVisibility(View.VISIBLE);
		contentLayout = findViewById(R.id.background_content_layout);
		appListView = (ListView) findViewById(R.id.protect_app_list);
		startProtectButton = (Button) findViewById(R.id.start_protect_button);
		startProtectButton.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		apps = new ArrayList<AppInfoItem>();
		// filled by the loading thread too, while taps toggle it on the main thread
		selectedPackages = Collections.synchronizedList(new ArrayList<String>());

		setupAdapter();

		loadApps();
		setupAdapter();
	}

	public AppListManager.AppListCallback appsLoadedListener = new AppListManager.AppListCallback() {
		@Override
		public void onAppsLoaded(List<AppInfoItem> appList) {
			// Items go into apps, the list the adapter holds, and items that arrive already
			// selected seed selectedPackages.
			RemindLockActivity.this.apps.addAll(appList);
			for (int i = 0; i < appList.size(); i++) {
				AppInfoItem item = appList.get(i);
				if (item.selected) {
					selectedPackages.add(item.packageName);
				}
			}
			// Message 0 moves the UI work onto the main thread.
			messageHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so it handles messages there.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				// A failure in any UI step is printed and the remaining steps are skipped.
				try {
					findViewById(R.id.rl_prepare).setVisibility(View.GONE);
					guideView.startAnimation();
					appAdapter.notifyDataSetChanged();
					// The header is added before setAdapter, which ListView requires on older
					// Android versions.
					appListView.addHeaderView(guideHeaderView);
					guideHeaderView.getHeight();
					guideHeaderView.getWidth();
					appListView.setAdapter(appAdapter);
					appListView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		guideView.stopAnimation();
		super.onDestroy();
	}

	/**
	 * Back does not finish this screen itself; it brings HomePreferenceSelectActivity forward, and
	 * CLEAR_TOP removes activities above it if it is already in the task.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(this, HomePreferenceSelectActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.start_protect_button:
			// At least one package must be selected; otherwise a toast asks for one.
			if (selectedPackages.size() > 0) {
				LockModeBean defaultMode = AppListManager.getDefaultLockMode(this);
				// Iterates a copy because selectedPackages can be changed from another thread;
				// packages already in the lock list are skipped.
				for (String pkg : new ArrayList<>(selectedPackages)) {
					if (!defaultMode.lockList.contains(pkg)) {
						defaultMode.lockList.add(pkg);
					}
				}
				AppListManager.saveLockMode(defaultMode);
				EventBus.getDefault().post(new HomePreferenceSelectActivity.FirstEnterEvent());
				onBackPressed();
			} else {
				ToastUtils.showToastLong(this,
						getString(R.string.select_one));
			}
			break;
		default:
			break;
		}
	}
}
