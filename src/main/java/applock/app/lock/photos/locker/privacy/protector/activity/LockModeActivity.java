/*
 * Lists the saved lock modes from the database and lets the user open AddModeActivity or leave.
 * Every onResume calls loadModes, so the list reloads on return from AddModeActivity. Loading runs
 * off the main thread on a single-thread executor, and LockModeHandler hands the result back to
 * the main thread; the executor is shut down in onDestroy.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.adapter.LockModeAdapter;
import applock.app.lock.photos.locker.privacy.protector.module.database.DaoFactory;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeBean;
import applock.app.lock.photos.locker.privacy.protector.module.database.LockModeDao;
import applock.app.lock.photos.locker.privacy.protector.view.RecyclerViewNoBugLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LockModeActivity extends BaseDataActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private View addButton;
    private View backButton;
    private View loadingView;
    private LockModeAdapter adapter;
    /**
     * The same list instance is given to the adapter, so it is refilled in place and never
     * reassigned.
     */
    private ArrayList<LockModeBean> modeList = new ArrayList<>();
    private LockModeHandler handler;
    private ExecutorService executor;

    /**
     * Runs on the single-thread executor. It sends the loaded modes with message 1, which replaces
     * modeList contents and refreshes the list on the main thread.
     */
    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            // DAO number 3 is cast to LockModeDao, and the result of getAll is cast without type
            // checks to the list type that the handler expects in msg.obj.
            LockModeDao dao = (LockModeDao) DaoFactory.getInstance().getDao(3);
            ArrayList<LockModeBean> modes = (ArrayList) dao.getAll();
            handler.obtainMessage(1, modes).sendToTarget();
        }
    };

    private void initViews() {
        recyclerView = findViewById(R.id.rv);
        addButton = findViewById(R.id.ll_add);
        backButton = findViewById(R.id.ll_back);
        loadingView = findViewById(R.id.loading_layout);
        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Being single-threaded, it runs loads from quick successive resumes one at a time, in the
        // order they were submitted.
        executor = Executors.newSingleThreadExecutor();
        handler = new LockModeHandler(this);
        adapter = new LockModeAdapter(modeList, this);
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Hides the list behind the loading view until the handler receives the result.
     */
    public void loadModes() {
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        executor.execute(loadTask);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add:
                Intent intent = new Intent(LockModeActivity.this, AddModeActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_mode);
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets a load that is already running complete; the handler then drops its
        // message because the activity is finishing or gone.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadModes();
    }

    /**
     * Returns early once the activity is gone or finishing, so no views are touched after it
     * closes.
     */
    static class LockModeHandler extends Handler {
        private WeakReference<LockModeActivity> activityRef;

        LockModeHandler(LockModeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LockModeActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (1 == msg.what) {
                activity.modeList.clear();
                activity.modeList.addAll((ArrayList<LockModeBean>) msg.obj);
                activity.loadingView.setVisibility(View.GONE);
                activity.recyclerView.setVisibility(View.VISIBLE);
                activity.adapter.notifyDataSetChanged();
            }
        }
    }
}
