/*
 * Shows a grid of ten unlock-button styles, five with id 17 and five with id 1, and stores the
 * chosen one as btn_style_type. onCreateView inflates once and starts a worker thread that builds
 * the entries. UiHandler then appends them on the UI thread to the list the adapter already holds
 * and hides the loading view. A tap opens IncorrectModeDialog when id 1 meets locker mode 0 or id
 * 17 meets mode 1. Any other tap marks only that entry as shown, saves its type and logs an event.
 * selectItem does the same by index without the mode check, and onResume re-marks the entries from
 * the stored value.
 */
package applock.app.lock.photos.locker.privacy.protector.activity.guide;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.bean.IconImageBean;
import applock.app.lock.photos.locker.privacy.protector.module.adapter.StyleAdapter;
import applock.app.lock.photos.locker.privacy.protector.util.FlurryEvents;
import applock.app.lock.photos.locker.privacy.protector.util.LockerSettings;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;
import applock.app.lock.photos.locker.privacy.protector.util.WallpaperUtils;
import applock.app.lock.photos.locker.privacy.protector.view.dialog.IncorrectModeDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StyleSelectFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Set in onCreate, which the framework runs before onCreateView, so buildStyleItems can read
	 * it on the loader thread.
	 */
	private SharedPreferences prefs;

	private GridView gridView;
	/**
	 * Kept across view recreation: onCreateView reuses it, so the list, adapter, handler and load
	 * are created only once per fragment instance.
	 */
	private View rootView;
	/**
	 * List item data
	 */
	private List<IconImageBean> styleItems;
	private View loadingView;
	private StyleAdapter adapter;
	/**
	 * The last entry tapped or picked by index; onItemClick assigns it even when it shows the
	 * dialog instead of selecting.
	 */
	private IconImageBean selectedItem;
	private UiHandler handler;

	/**
	 * Runs on the loader thread and fills a new list, which the handler appends to the list the
	 * adapter holds, so a second load would duplicate every entry. Id 17 marks pattern styles and 1
	 * marks number styles, matching onItemClick. An entry starts selected when its type equals the
	 * stored btn_style_type, which defaults to pattern_normal.
	 */
	private List<IconImageBean> buildStyleItems() {
		List<IconImageBean> styleItems = new ArrayList<IconImageBean>();
		String folderpath= WallpaperUtils.getAllStylesDir(getContext());
		WallpaperUtils.ensureDirectory(folderpath+"/");
		styleItems.add(new IconImageBean(getContext(),
				"lionmobi.ezlocker.unlock_type_pattern_normal",
				17,
				"lionmobi.ezlocker.unlock_type_pattern_normal"
						.equals(prefs
								.getString(
										"btn_style_type",
										"lionmobi.ezlocker.unlock_type_pattern_normal"))));

		styleItems.add(new IconImageBean(getContext(),
				"lionmobi.ezlocker.unlock_type_number_normal",
				1,
				"lionmobi.ezlocker.unlock_type_number_normal"
						.equals(prefs
								.getString(
										"btn_style_type",
										"lionmobi.ezlocker.unlock_type_pattern_normal"))));
		styleItems.add(new IconImageBean(getContext(),
				"lionmobi.ezlocker.unlock_type_pattern3",
				17,
				"lionmobi.ezlocker.unlock_type_pattern3"
						.equals(prefs
								.getString(
										"btn_style_type",
										"lionmobi.ezlocker.unlock_type_pattern_normal"))));
		styleItems.add(new IconImageBean(getContext(),
				"lionmobi.ezlocker.unlock_type_number3",
				1,
				"lionmobi.ezlocker.unlock_type_number3"
						.equals(prefs
								.getString(
										"btn_style_type",
										"lionmobi.ezlocker.unlock_type_pattern_normal"))));

		styleItems.add(new IconImageBean(getContext(),
				"lionmobi.ezlocker.unlock_type_pattern2",
				17,
				"lionmobi.ezlocker.unlock_type_pattern2"
						.equals(prefs
								.getString(
										"btn_style_type",
										"lionmobi.ezlocker.unlock_type_pattern_normal"))));
		styleItems.add(new IconImageBean(getContext(),
				"lionmobi.ezlocker.unlock_type_number2",
				1,
				"lionmobi.ezlocker.unlock_type_number2"
						.equals(prefs
								.getString(
										"btn_style_type",
										"lionmobi.ezlocker.unlock_type_pattern_normal"))));
		styleItems.add(new IconImageBean(getContext(),
				"lionmobi.ezlocker.unlock_type_pattern1",
				17,
				"lionmobi.ezlocker.unlock_type_pattern1"
						.equals(prefs
								.getString(
										"btn_style_type",
										"lionmobi.ezlocker.unlock_type_pattern_normal"))));
		styleItems.add(new IconImageBean(getContext(),
				"lionmobi.ezlocker.unlock_type_number1",
				1,
				"lionmobi.ezlocker.unlock_type_number1"
						.equals(prefs
								.getString(
										"btn_style_type",
										"lionmobi.ezlocker.unlock_type_pattern_normal"))));
		styleItems.add(new IconImageBean(getContext(),
				"lionmobi.ezlocker.unlock_type_pattern4",
				17,
				"lionmobi.ezlocker.unlock_type_pattern4"
						.equals(prefs
								.getString(
										"btn_style_type",
										"lionmobi.ezlocker.unlock_type_pattern_normal"))));
		styleItems.add(new IconImageBean(getContext(),
				"lionmobi.ezlocker.unlock_type_number4",
				1,
				"lionmobi.ezlocker.unlock_type_number4"
						.equals(prefs
								.getString(
										"btn_style_type",
										"lionmobi.ezlocker.unlock_type_pattern_normal"))));
		return styleItems;
	}

	/**
	 * Puts key in the arguments bundle so it survives when the framework recreates the fragment.
	 */
	public static StyleSelectFragment newInstance(String key) {
		StyleSelectFragment fragment = new StyleSelectFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Maps each of the ten style strings to its analytics style type, logged under one event id;
	 * any other string logs nothing.
	 */
	private void logStyleSelection(String styleType) {
		switch (styleType) {
		case "lionmobi.ezlocker.unlock_type_pattern_normal":
			FlurryEvents.logStyleSelection(
					"flurry.event_id.style.selection",
					FlurryEvents.StyleType.STYLE_PATTERN_NORMAL);
			break;

		case "lionmobi.ezlocker.unlock_type_pattern1":
			FlurryEvents.logStyleSelection(
					"flurry.event_id.style.selection",
					FlurryEvents.StyleType.STYLE_PATTERN_1);
			break;

		case "lionmobi.ezlocker.unlock_type_pattern2":
			FlurryEvents.logStyleSelection(
					"flurry.event_id.style.selection",
					FlurryEvents.StyleType.STYLE_PATTERN_2);
			break;

		case "lionmobi.ezlocker.unlock_type_pattern3":
			FlurryEvents.logStyleSelection(
					"flurry.event_id.style.selection",
					FlurryEvents.StyleType.STYLE_PATTERN_3);
			break;

		case "lionmobi.ezlocker.unlock_type_pattern4":
			FlurryEvents.logStyleSelection(
					"flurry.event_id.style.selection",
					FlurryEvents.StyleType.STYLE_PATTERN_4);
			break;

		case "lionmobi.ezlocker.unlock_type_number_normal":
			FlurryEvents.logStyleSelection(
					"flurry.event_id.style.selection",
					FlurryEvents.StyleType.STYLE_NUMBER_NORMAL);
			break;

		case "lionmobi.ezlocker.unlock_type_number1":
			FlurryEvents.logStyleSelection(
					"flurry.event_id.style.selection",
					FlurryEvents.StyleType.STYLE_NUMBER_1);
			break;

		case "lionmobi.ezlocker.unlock_type_number2":
			FlurryEvents.logStyleSelection(
					"flurry.event_id.style.selection",
					FlurryEvents.StyleType.STYLE_NUMBER_2);
			break;

		case "lionmobi.ezlocker.unlock_type_number3":
			FlurryEvents.logStyleSelection(
					"flurry.event_id.style.selection",
					FlurryEvents.StyleType.STYLE_NUMBER_3);
			break;

		case "lionmobi.ezlocker.unlock_type_number4":
			FlurryEvents.logStyleSelection(
					"flurry.event_id.style.selection",
					FlurryEvents.StyleType.STYLE_NUMBER_4);
			break;

		default:
			break;
		}
	}

	// Inflates the view once and starts loading the style list
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (null == this.rootView) {
			this.rootView = inflater.inflate(
					R.layout.fragment_styles_select, container, false);

			loadingView = rootView.findViewById(R.id.loading_ly);

			gridView = (GridView) rootView.findViewById(R.id.style_gridview);
			gridView.setOnItemClickListener(this);

			// The list must exist before the adapter, because the adapter and the handler share
			// this one instance.
			styleItems = new ArrayList<IconImageBean>();
			adapter = new StyleAdapter(getActivity(), styleItems);
			gridView.setAdapter(adapter);

			handler = new UiHandler(this);
			loadStyleItems();
		}

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = SharedPrefsHelper.getLocalSettingPrefs(getContext());
	}

	/**
	 * The thread uses the handler field, so this must run after the handler is created, as
	 * onCreateView does.
	 */
	public void loadStyleItems() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The handler adds the built list to the adapter's list on the UI thread.
				handler.obtainMessage(0, buildStyleItems()).sendToTarget();
			}
		});
		thread.start();
	}

	/**
	 * Returns early while the loader has not yet filled the list. Otherwise, mode 0 with any
	 * number style selects the entry at index 0, and mode 1 with any pattern style selects index
	 * 1. Indexes follow the order of buildStyleItems. Other modes, or a style outside the listed
	 * group, change nothing.
	 */
	public void restoreSelection() {
		if (styleItems == null || styleItems.isEmpty()) {
			return;
		}

		String currentStyle = "";
		int lockerMode = LockerSettings.getLockerMode(getContext());
		switch (lockerMode) {
		case 0:// 数字
			currentStyle = LockerSettings.getButtonStyleType(getContext());
			switch (currentStyle) {
			case "lionmobi.ezlocker.unlock_type_number_normal":
			case "lionmobi.ezlocker.unlock_type_number1":
			case "lionmobi.ezlocker.unlock_type_number2":
			case "lionmobi.ezlocker.unlock_type_number3":
			case "lionmobi.ezlocker.unlock_type_number4":
				selectItem(0);
				break;

			default:
				break;
			}
			break;
		case 1:// 图案
			currentStyle = LockerSettings.getButtonStyleType(getContext());
			switch (currentStyle) {
			case "lionmobi.ezlocker.unlock_type_pattern_normal":
			case "lionmobi.ezlocker.unlock_type_pattern1":
			case "lionmobi.ezlocker.unlock_type_pattern2":
			case "lionmobi.ezlocker.unlock_type_pattern3":
			case "lionmobi.ezlocker.unlock_type_pattern4":
				selectItem(1);
				break;

			default:
				break;
			}
			break;
		}

	}

	/**
	 * Clears every entry, then marks one, so exactly one entry is shown. It then saves that
	 * entry's type, refreshes the grid and logs it. The mode check in onItemClick is skipped, and
	 * idx must lie inside the loaded list or get throws.
	 */
	public void selectItem(int idx) {
		selectedItem = styleItems.get(idx);

		for (IconImageBean item : styleItems) {
			item.setShown(false);
		}

		selectedItem.setShown(true);

		LockerSettings.setButtonStyleType(getContext(),
				selectedItem.getType());
		adapter.notifyDataSetChanged();

		logStyleSelection(selectedItem.getType());
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int idx,
			long id) {
		selectedItem = styleItems.get(idx);
		int styleID = selectedItem.getStyleId();

		// Reads the mode straight from its stored key with a default of 0; restoreSelection
		// instead asks LockerSettings.getLockerMode.
		SharedPreferences prefs = SharedPrefsHelper
				.getLocalSettingPrefs(getActivity());
		int lockerMode = prefs.getInt("locker_setting_locker_mode",
				0);

		boolean needPop = false;

		// Example: tapping an id-17 entry in mode 1 shows the pattern dialog and returns with the
		// saved style unchanged. The same tap in mode 0 falls through and saves the style. Ids
		// other than 1 and 17 never show a dialog.
		switch (styleID) {
		case 1:// 数字
			if (lockerMode == 0) {
				needPop = true;
				IncorrectModeDialog dialog = IncorrectModeDialog.newInstance(
						"dialog_to_psw", idx);
				dialog.show(getFragmentManager(), "dialog_to_psw");
			}
			break;
		case 17:// 图案
			if (lockerMode == 1) {
				needPop = true;
				IncorrectModeDialog dialog = IncorrectModeDialog.newInstance(
						"dialog_to_pattern", idx);
				dialog.show(getFragmentManager(), "dialog_to_pattern");
			}
			break;
		}

		if (needPop) {
			return;
		}

		// The same steps as selectItem, except the event is logged before the type is saved.
		for (IconImageBean item : styleItems) {
			item.setShown(false);
		}

		selectedItem.setShown(true);

		logStyleSelection(selectedItem.getType());

		LockerSettings.setButtonStyleType(getContext(),
				selectedItem.getType());
		adapter.notifyDataSetChanged();
	}

	// Marks the stored style as selected again when the fragment comes back
	@Override
	public void onResume() {
		super.onResume();
		if (styleItems == null || styleItems.isEmpty()) {
			return;
		}

		// Each entry type in the list is distinct, so at most one entry ends up shown. None is
		// shown if the stored type is not in the list.
		for (IconImageBean item : styleItems) {
			item.setShown(SharedPrefsHelper
					.getLocalSettingPrefs(getContext())
					.getString("btn_style_type",
							"lionmobi.ezlocker.unlock_type_pattern_normal")
					.equals(item.getType()));
		}

		adapter.notifyDataSetChanged();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Holds the fragment through a weak reference, so a queued message does not keep a destroyed
	 * fragment from being collected.
	 */
	private static class UiHandler extends Handler {
		private WeakReference<StyleSelectFragment> fragmentRef;

		public UiHandler(StyleSelectFragment fragment) {
			this.fragmentRef = new WeakReference<>(
					fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			StyleSelectFragment fragment = fragmentRef
					.get();
			// A load that finishes after the fragment is collected, or after its activity is
			// detached or finishing, is dropped.
			if (fragment == null || fragment.getActivity() == null
					|| fragment.getActivity().isFinishing()) {
				return;
			}
			switch (msg.what) {

			case 0:
				// Message 0 carries the built list. It fills the adapter's list, the grid is
				// refreshed and the loading view hidden.
				fragment.styleItems.addAll((List<IconImageBean>) msg.obj);
				fragment.adapter.notifyDataSetChanged();
				fragment.loadingView.setVisibility(View.GONE);
				break;
			}
		}
	}
}
