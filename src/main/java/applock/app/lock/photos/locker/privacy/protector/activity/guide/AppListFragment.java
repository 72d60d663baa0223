/*
 * Shows the apps from AppListManager as a list that loads off the UI thread and can be narrowed by
 * a title search. Each onResume() closes the search bar and starts a load. loadAppsTask runs on a
 * single-thread executor, reads the default lock mode, builds a new list and posts it to
 * LockAppHandler. On the UI thread the handler swaps that list into allApps, copies it into
 * filteredApps (the list the adapter draws), hands the mode to the adapter and clears the loading
 * flag. While that flag is set, the back and search icons do nothing. Search edits rebuild
 * filteredApps from allApps.
 */
package applock.app.lock.photos.locker.privacy.protector.activity.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.activity.LockModeActivity;
import applock.app.lock.photos.locker.privacy.protector.activity.MissingPermissionActivity;
import applock.app.lock.photos.locker.privacy.protector.adapter.LockAppAdapter2;
import applock.app.lock.photos.locker.privacy.protector.manager.AppListManager;
import applock.app.lock.photos.locker.privacy.protector.bean.AppInfoItem;
import applock.app.lock.photos.locker.privacy.protector.module.database.DaoFactory;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeBean;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeDao;
import applock.app.lock.photos.locker.privacy.protector.util.DeviceCheckUtils;
import applock.app.lock.photos.locker.privacy.protector.util.PermissionHelper;
import applock.app.lock.photos.locker.privacy.protector.view.RecyclerViewNoBugLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppListFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout loadingLayout;
    private RecyclerView recyclerView;
    private LockAppAdapter2 adapter;

    private View rootView;

    private View actionBarView;
    private ImageView searchIcon;
    private ImageView backIcon;
    private ImageView deleteIcon;
    private EditText searchEditText;
    private View contentView;
    private View searchBarView;

    private View changeModeView;
    private TextView modeNameText;
    private View missingPermissionsView;

    /**
     * The last finished load, in load order. The handler replaces it with a new list rather than
     * editing it, so search, showAllApps() and getSelectedAppNames() read the newest full set.
     */
    private List<AppInfoItem> allApps = new ArrayList<AppInfoItem>();
    /**
     * This same instance was passed to the adapter, so it is only cleared and refilled, never
     * reassigned; a new list here would not reach the adapter.
     */
    private List<AppInfoItem> filteredApps = new ArrayList<AppInfoItem>();

    /**
     * Set in startLoading() and cleared by the handler once the new list is shown. While it is
     * true, the back icon, the search icon and resetSearchIfIdle() do nothing.
     */
    private volatile boolean loading = false;
    /**
     * The last query that was filtered, stored untrimmed. It is reset to "" whenever the text
     * empties or the search resets, so the same text typed again filters afresh.
     */
    private String lastQuery = "";
    private boolean searchActive;
    private AppListManager lockManager;
    private LockModeBean currentMode;

    private LockAppHandler handler;
    private ExecutorService executor;

    public static AppListFragment newInstance() {
        return new AppListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once per instance, and later calls return the cached rootView, so the
        // listeners, handler, executor and manager are each created a single time.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_lock_app_list, container, false);

            // get the view
            modeNameText = (TextView) rootView.findViewById(R.id.tv_mode_name);
            changeModeView = rootView.findViewById(R.id.ll_change_mode);

            missingPermissionsView = rootView.findViewById(R.id.cv_note_missing_permissions);
            loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_ly);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_app_lock_list);

            // add listeners
            missingPermissionsView.setOnClickListener(this);
            // set up adapter
            adapter = new LockAppAdapter2(getContext(), filteredApps);
            recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);

            // search view
            actionBarView = rootView.findViewById(R.id.ll_action_bar);
            searchEditText = (EditText) rootView.findViewById(R.id.et_app);
            contentView = rootView.findViewById(R.id.ll_content);
            searchBarView = rootView.findViewById(R.id.rl_search);
            deleteIcon = (ImageView) rootView.findViewById(R.id.iv_delete);
            backIcon = (ImageView) rootView.findViewById(R.id.iv_back);
            searchIcon = (ImageView) rootView.findViewById(R.id.iv_search);

            // set listeners
            deleteIcon.setOnClickListener(this);
            backIcon.setOnClickListener(this);
            searchIcon.setOnClickListener(this);
            searchEditText.addTextChangedListener(searchWatcher);
            changeModeView.setOnClickListener(this);

            // set handler
            handler = new LockAppHandler(this);

            // init executor
            executor = Executors.newSingleThreadExecutor();

            // init manager
            lockManager = new AppListManager(getActivity());
        }
        return rootView;
    }

    public boolean isSearchActive(){
        return searchActive;
    }

    public void resetSearchIfIdle(){
        if(!loading){
            resetSearch();
        }
    }

    /**
     * Walks allApps in load order and returns at most three selected package names. With none selected
     * the list is empty.
     */
    public ArrayList<String> getSelectedAppNames(){
        // Items without a package name are skipped even when selected. For example, with A, B, C,
        // D and E loaded and A, C, D and E selected, the result is [A, C, D].
        ArrayList<String> result = new ArrayList<>();
        // max 3 apps
        final int MAX_COUNT = 3;
        int count = 0;
        for(AppInfoItem info : allApps){
            if(count >= MAX_COUNT)
                break;
            if(info.hasPackageName() && info.selected){
                result.add(info.packageName);
                count++;
            }
        }
        return result;
    }

    /**
     * Adds the last measured pixel heights of the permission card, the action bar and the mode
     * row, e.g. 120 + 56 + 48 = 224. Before onCreateView each view is null and the result is 0.
     */
    public int getHeaderHeight(){
        int height = 0;
        if(missingPermissionsView != null){
            height += missingPermissionsView.getMeasuredHeight();
        }
        if(actionBarView != null){
            height += actionBarView.getMeasuredHeight();
        }
        if(changeModeView != null){
            height += changeModeView.getMeasuredHeight();
        }
        return height;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_delete:
                // Emptying the text makes searchWatcher hide the delete icon and restore the full
                // list.
                searchEditText.setText("");
                break;
            case R.id.iv_back:
                if(!loading)
                    resetSearch();
                break;
            case R.id.iv_search:
                // The search bar opens only once a load has finished with at least one app.
                if(!loading && allApps.size() != 0)
                    showSearchBar();
                break;
            case R.id.cv_note_missing_permissions:
                startActivity(new Intent(getContext(), MissingPermissionActivity.class));
                break;
            case R.id.ll_change_mode:
                startActivity(new Intent(getContext(), LockModeActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // update mode name
        final LockModeDao modeDao = (LockModeDao) DaoFactory.getInstance().getDao(3);
        final List<LockModeBean> data = modeDao.getAll();
        // The first mode with isSelected set names the label. If none is selected, the text keeps
        // its earlier value.
        for(LockModeBean item : data){
            if(item.isSelected){
                modeNameText.setText("" + item.modeName);
                break;
            }
        }

        // Checked on every resume, so a permission granted on another screen hides the card on
        // return.
        if(hasMissingPermission()) {
            missingPermissionsView.setVisibility(View.VISIBLE);
        } else {
            missingPermissionsView.setVisibility(View.GONE);
        }
        // search
        resetSearch();
    }

    @Override
    public void onDestroy() {
        if(executor != null && !executor.isShutdown()){
            // shutdown() refuses new tasks but lets a queued load finish; the handler then drops
            // the result if the activity is gone or finishing.
            executor.shutdown();
        }
        super.onDestroy();
    }

    private boolean hasMissingPermission() {
        boolean isLackOverDrawPermission = !PermissionHelper.hasOverlayPermission(getContext());
        // Usage-stats access only counts from Lollipop (API 21) upward; on older devices only the
        // overlay permission is checked.
        boolean isLackStatsPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !DeviceCheckUtils.hasUsageStatsAccess(getContext());
        return isLackOverDrawPermission || isLackStatsPermission;
    }

    private void setLoadingVisible(boolean visible){
        if(visible) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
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
            final String query = s.toString();
            // Any non-empty text, even spaces only, shows the delete icon.
            if(!TextUtils.isEmpty(query)){
                deleteIcon.setVisibility(View.VISIBLE);
                // The new text is trimmed and compared with lastQuery, ignoring case. With
                // lastQuery "ma", typing "Ma" gives "Ma", which matches, so no refilter happens;
                // typing "map" gives "map", which differs, so it filters.
                if(!lastQuery.equalsIgnoreCase(query.trim())) {
                    lastQuery = query;
                    filterApps(query);
                }
            } else {
                // Empty text shows the whole loaded list again.
                deleteIcon.setVisibility(View.GONE);
                showAllApps();
                lastQuery = "";
            }
        }
    };

    private void filterApps(String query) {
        // The query is lowercased and trimmed, and titles are lowercased before the substring
        // test. " Map " becomes "map" and matches a title such as "City Maps"; items without a
        // package name never match.
        final String queryLowerCase = query.toLowerCase().trim();
        filteredApps.clear();
        try {
            for (AppInfoItem info : allApps) {
                if (info.hasPackageName() && info.title.toLowerCase().contains(queryLowerCase)) {
                    filteredApps.add(info);
                }
            }
        } catch (Exception exception){
        }
        adapter.notifyDataSetChanged();
    }

    private void showSearchBar(){
        // The searchActive guard matters because toggleSoftInput flips the keyboard, so a second
        // open would hide it again.
        if(!searchActive) {
            try {
                searchActive = true;

                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
                searchEditText.requestFocus();
                // Setting empty text triggers searchWatcher, which shows the full list while the
                // bar opens.
                searchEditText.setText("");

                contentView.setVisibility(View.GONE);
                searchBarView.setVisibility(View.VISIBLE);

                changeModeView.setVisibility(View.GONE);

                // show soft input
                final InputMethodManager inputManager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception exception){
            }
        }
    }

    private void hideSearchBar(){
        if(searchActive) {
            try {
                searchActive = false;

                searchEditText.clearFocus();

                // hide soft input
                final InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden by the activity's decor-view window token, so it closes
                // whichever view holds focus.
                inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

                // Emptying the text here restores the full list through searchWatcher before the
                // reload replaces it.
                searchEditText.setText("");

                contentView.setVisibility(View.VISIBLE);
                searchBarView.setVisibility(View.GONE);

                changeModeView.setVisibility(View.VISIBLE);
            } catch (Exception exception){

            }
        }
    }

    private void resetSearch(){
        // The bar is hidden first, which clears the text and refills the list from the old
        // allApps. Next a reload is queued. Clearing lastQuery last means the next typed query
        // always filters, even when the bar was not open.
        hideSearchBar();
        startLoading();
        lastQuery = "";
    }

    // show all loaded apps
    private void showAllApps(){
        filteredApps.clear();
        try {
            filteredApps.addAll(allApps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    private Runnable loadAppsTask = new Runnable() {
        @Override
        public void run() {
            // This runs on the executor thread. When the fragment has no activity or it is
            // finishing, no list is built and no message is sent.
            if(getActivity() == null || getActivity().isFinishing()) {
                // fragment released, do nothing
                return;
            }
            // The mode is reread on every load, so the locked set follows the current default
            // mode. A new list is built here and swapped into allApps, and the mode handed to the
            // adapter, by the handler on the UI thread.
            currentMode = AppListManager.getDefaultLockMode(getContext());
            List<AppInfoItem> apps = new ArrayList<AppInfoItem>(lockManager.getAppItems(currentMode.lockList));
            // The list travels as msg.obj, and sendToTarget() queues it on the handler's UI
            // looper.
            handler.obtainMessage(MSG_INIT_LIST, apps).sendToTarget();
        }
    };

    private static final int MSG_INIT_LIST = 0;

    private void startLoading(){
        // The flag and the spinner are set before the task is submitted, so the click guards hold
        // from this point on.
        loading = true;
        setLoadingVisible(true);
        executor.execute(loadAppsTask);
    }

    /**
     * The handler is static and holds the fragment only by weak reference, so queued messages do
     * not keep a released fragment alive; a cleared reference just drops the message.
     */
    static class LockAppHandler extends Handler {
        private WeakReference<AppListFragment> outerRef;

        LockAppHandler(AppListFragment fragment) {
            outerRef = new WeakReference<AppListFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            try {
                if (outerRef == null) {
                    return;
                }
                AppListFragment fragment = outerRef.get();
                if (fragment == null) {
                    return;
                }
                if(fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                    // activity released, do nothing
                    return;
                }

                switch (msg.what) {
                    case MSG_INIT_LIST:
                    {
                        // allApps is replaced, while filteredApps keeps its identity and is
                        // refilled in full, so any filter that was showing is dropped.
                        fragment.allApps = (List<AppInfoItem>) msg.obj;
                        fragment.adapter.setLockMode(fragment.currentMode);
                        fragment.filteredApps.clear();
                        fragment.filteredApps.addAll(fragment.allApps);
                        outerRef.get().adapter.notifyDataSetChanged();
                        outerRef.get().setLoadingVisible(false);
                        // The flag is cleared only after the list is on screen and the spinner is
                        // hidden.
                        fragment.loading = false;
                    }
                    break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            } catch (Exception exception){

            }
        }
    }
}
