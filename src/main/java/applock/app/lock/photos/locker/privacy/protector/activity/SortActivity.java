package applock.app.lock.photos.locker.privacy.protector.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.adapter.WallpaperAdapter;
import applock.app.lock.photos.locker.privacy.protector.bean.LockSettings;
import applock.app.lock.photos.locker.privacy.protector.bean.StyleGroup;
import applock.app.lock.photos.locker.privacy.protector.manager.DataCallback;
import applock.app.lock.photos.locker.privacy.protector.manager.RemoteDataLoader;
import applock.app.lock.photos.locker.privacy.protector.data.TimedFlag;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged wallpaper grid for the sort type passed in the "sort" extra. A placeholder item (type 97)
 * always stays last and spans both columns.
 */
public class SortActivity extends BaseDataActivity implements View.OnClickListener {

    private View backView;
    private TextView sortTitle;
    private View networkErrorView;
    private RecyclerView recyclerView;
    private View loadingView;

    private WallpaperAdapter adapter;
    private RemoteDataLoader loader;

    private List<LockSettings> items = new ArrayList<>();
    private LockSettings placeholderInfo;

    private int page = 1;
    private int sortType;
    // The trailing placeholder item spans the full row
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // 2 is the full width of the two-column grid built in initViews.
            return items.get(position).type == 97
                    ? 2 : 1;
        }
    };

    private void initViews() {
        backView = findViewById(R.id.ll_back);
        sortTitle = (TextView) findViewById(R.id.tv_sort);
        networkErrorView = findViewById(R.id.layout_network_error);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        loadingView = findViewById(R.id.v_loading);

        backView.setOnClickListener(this);
        networkErrorView.setOnClickListener(this);

        // Sort types other than 103 and 100 keep the layout's title.
        if (sortType == 103) {
            sortTitle.setText(R.string.video);
        } else if (sortType == 100) {
            sortTitle.setText(R.string.ordinary);
        }

        // The placeholder is added before any data, and new items are inserted before it, so it
        // stays last. Its loading flag marks a request in flight, and hasMore must be true for loadMore
        // to request.
        placeholderInfo = new LockSettings();
        placeholderInfo.type = 97;
        items.add(placeholderInfo);

        adapter = new WallpaperAdapter(this, items);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        loadMore();
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            try {
                int needReloadCount = 1;
                int allItemCount = adapter.getItemCount();
                //检测当前是否是末尾
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    // With needReloadCount at 1, this fires only when the difference is exactly 1.
                    // Example: 13 items and position 12, which is the placeholder at the end. The
                    // loading flag check in loadMore absorbs repeated scroll events.
                    if ((allItemCount - lastPosition) > 0 &&
                            (allItemCount - lastPosition) <= needReloadCount) {
                        loadMore();
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    private void loadMore() {
        if (loader == null) {
            loader = new RemoteDataLoader(this);
        }
        // At most one request at a time; once hasMore is cleared, no more pages are requested
        // until the error view is tapped.
        if (!placeholderInfo.loading && placeholderInfo.hasMore) {
            placeholderInfo.loading = true;
            adapter.notifyItemChanged(items.size() - 1);
            // Pages of 12. page advances only on success, so after an error the same page is
            // requested again.
            loader.requestResponse(page, 12, 0, sortType, new DataCallback<StyleGroup>() {
                @Override
                public void onSuccess(StyleGroup object) {
                    try {
                        if (object != null && object.items != null) {
                            List<LockSettings> list = object.items;
                            ++page;
                            for (LockSettings wallpaperInfo : list) {
                                if (wallpaperInfo.type == 103 || wallpaperInfo.type == 100) {
                                    items.add(items.size() - 1, wallpaperInfo);
                                }
                            }
                            // A page shorter than 12 is treated as the last one. Example: 7 items
                            // means no further requests. The count is taken before filtering.
                            if (list.size() < 12) {
                                placeholderInfo.hasMore = false;
                            }
                            placeholderInfo.loading = false;
                            adapter.notifyDataSetChanged();

                            loadingView.setVisibility(View.GONE);
                            networkErrorView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(StyleGroup object, int errorCode, String msg) {
                    try {
                        placeholderInfo.loading = false;
                        // Error code 998 stops paging until the error view is tapped. Other errors
                        // leave hasMore set, so scrolling or tapping can retry.
                        if (errorCode == 998) {
                            placeholderInfo.hasMore = false;
                        }
                        adapter.notifyDataSetChanged();
                        // page is still 1 only if nothing has loaded yet. The grid is then swapped
                        // for the error view, and tapping it retries.
                        if (page <= 1) {
                            networkErrorView.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_network_error:
                recyclerView.setVisibility(View.GONE);
                networkErrorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                placeholderInfo.hasMore = true;
                loadMore();
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort);
        if (getIntent().hasExtra("sort")) {
            sortType = getIntent().getIntExtra("sort", 100);
        } else {
            finish();
        }
        initViews();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {

        }
    }

    /**
     * Only the first item whose id matches is changed, by one up or down.
     */
    public void onEventMainThread(TimedFlag event) {
        if (isFinishing()) {
            return;
        }
        for (LockSettings info : items) {
            if (info.id == event.id) {
                if (event.liked) {
                    info.likeCount++;
                } else {
                    info.likeCount--;
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
