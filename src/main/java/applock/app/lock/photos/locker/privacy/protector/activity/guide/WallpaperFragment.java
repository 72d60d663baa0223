/*
 * Shows a three-column grid of wallpaper items fetched page by page from RemoteDataLoader, with
 * two fixed full-width rows at the top and a full-width load-more row at the bottom. initViews
 * puts those three rows in items and hands the same list to the adapter. onActivityCreated then
 * requests page 1, and each scroll that reveals the last row requests the next page of 12. Fetched
 * items go just before the load-more row, whose loading and hasMore flags gate every request from
 * the scroll listener, the retry tap and the callbacks. The code swaps between the loading, error
 * and list views as requests start and finish.
 */
package applock.app.lock.photos.locker.privacy.protector.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.activity.UpdateImageActivity;
import applock.app.lock.photos.locker.privacy.protector.adapter.WallpaperSectionAdapter;
import applock.app.lock.photos.locker.privacy.protector.data.TimedFlag;
import applock.app.lock.photos.locker.privacy.protector.manager.RemoteDataLoader;
import applock.app.lock.photos.locker.privacy.protector.manager.ResultCallback;
import applock.app.lock.photos.locker.privacy.protector.bean.LockSettings;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WallpaperFragment extends BaseFragment implements View.OnClickListener{
    private View rootView;

    private RecyclerView recyclerView;
    private WallpaperSectionAdapter adapter;
    /**
     * Next page to request. It advances only on a successful non-null response, so a failed page
     * is requested again.
     */
    private int page = 1;
    /**
     * Shared with the adapter, so every change here must be followed by a notify call. The
     * load-more row is always the last element, and fetched items are added at size() - 1 to keep
     * it there.
     */
    private List<LockSettings> items = new ArrayList<>();
    private RemoteDataLoader pageLoader;
    /**
     * Last row of items. Its loading flag blocks overlapping requests, and hasMore false stops
     * paging.
     */
    private LockSettings loadMoreItem;
    private View networkErrorView;
    private View loadingView;
    private ImageView uploadButton;

    // rows of type 97, 98 and 99 take the full width of the grid
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // The grid has 3 spans, so these rows fill the whole width while any other type takes
            // a third; three type 100 or 103 items share one row.
            return items.get(position).type == 97 ? 3 : items.get(position).type == 99 ? 3 : items.get(position).type == 98 ? 3 : 1;
        }
    };
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            // find the last item is visible or not
            try {
                int itemCount = adapter.getItemCount();
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    int lastVisiblePosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    // The difference is exactly 1 only when the last row, the load-more row, is on
                    // screen. With 15 items and last visible position 14 it is 1 and a page is
                    // requested; at 13 it is 2 and nothing happens.
                    if (itemCount - lastVisiblePosition > 0 && itemCount - lastVisiblePosition <= 1) {
                        loadNextPage();
                    }
                }
            }catch (Exception e){

            }

        }
    };

    /**
     * This does nothing while a request is in flight (loading) or after paging has been switched off
     * (hasMore false). It relies on initViews having created loadMoreItem.
     */
    private void loadNextPage(){
        if(pageLoader == null){
            pageLoader = new RemoteDataLoader(getActivity());
        }
        if(loadMoreItem.loading || !loadMoreItem.hasMore){
            return;
        }
        // The loading flag is set before the request, so scroll events arriving in the meantime cannot
        // send a second request.
        loadMoreItem.loading = true;
        // Redraws the load-more row, the last element, so it can show its loading state.
        adapter.notifyItemChanged(items.size() - 1);

        // Asks for the current page with a page size of 12, the same number onSuccess compares
        // against to decide whether more pages follow.
        pageLoader.requestItemList(page, 12, new ResultCallback<List<LockSettings>>() {
            @Override
            public void onError(int code, String errorMsg) {
                try {
                    // hide loading view
                    loadMoreItem.loading = false;
                    if (code == 998) {
                        // disable load more
                        loadMoreItem.hasMore = false;
                    }
                    adapter.notifyDataSetChanged();
                    // page is still 1 only when no page has loaded yet, so the full-screen error
                    // view replaces the list. On later pages the list stays and only the load-more
                    // row changes.
                    if (page <= 1) {
                        networkErrorView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onSuccess(List<LockSettings> wallpapers) {
                if(wallpapers != null) {
                    try {
                        // page advances before the items are filtered, so a response whose items
                        // are all dropped still moves paging on.
                        page++;
                        // keep only types 103 and 100, inserted before the load-more row
                        for (LockSettings item: wallpapers) {
                            if(item.type == 103 || item.type == 100){
                                items.add(items.size() - 1, item);
                            }
                        }
                        // The check uses the unfiltered response size: 12 items mean more may
                        // follow, while 7 means this was the last page and paging stops.
                        if(wallpapers.size() < 12){
                            loadMoreItem.hasMore = false;
                        }
                        loadMoreItem.loading = false;
                        adapter.notifyDataSetChanged();
                        loadingView.setVisibility(View.GONE);
                        networkErrorView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }catch (Exception e){

                    }
                }
            }
        });
    }

    /**
     * Builds the fragment with the given string stored in its arguments under "key".
     */
    public static WallpaperFragment newInstance(String key) {
        WallpaperFragment fragment = new WallpaperFragment();
        Bundle args = new Bundle();
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run before onActivityCreated and loadNextPage, which use the views and loadMoreItem set
     * here. The type 99 and 98 rows, both with id -1, go in first and the load-more row last, so
     * the first fetched item lands at position 2.
     */
    private void initViews() {
        uploadButton = (ImageView) rootView.findViewById(R.id.iv_upload);
        networkErrorView = rootView.findViewById(R.id.layout_network_error);
        loadingView = rootView.findViewById(R.id.v_loading);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        adapter = new WallpaperSectionAdapter(getContext(), items);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        manager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        networkErrorView.setOnClickListener(this);
        uploadButton.setOnClickListener(this);

        LockSettings item = new LockSettings();
        item.id = -1;
        item.type = 99;
        items.add(item);

        LockSettings item2 = new LockSettings();
        item2.id = -1;
        item2.type = 98;
        items.add(item2);

        loadMoreItem = new LockSettings();
        loadMoreItem.type = 97;
        items.add(loadMoreItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so initViews runs once per fragment instance.
        // Running it again would add the fixed rows a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_wallpaper, container, false);
            initViews();
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment registers here and unregisters in onDestroy().
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts in the loading state. The callbacks of loadNextPage later swap in the list or the
        // error view.
        loadingView.setVisibility(View.VISIBLE);
        networkErrorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loadNextPage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_upload:
                startActivity(new Intent(getActivity(), UpdateImageActivity.class));
                break;
            // This retries the same page, since page did not advance on the failure. Paging that a
            // failed first page switched off is switched on again.
            case R.id.layout_network_error:
                recyclerView.setVisibility(View.GONE);
                networkErrorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadMoreItem.hasMore = true;
                loadNextPage();
                break;
        }
    }

    /**
     * Adjusts likeCount by one on the first item with the event's id. No notify happens here;
     * the change shows on the next notifyDataSetChanged, such as the one in onResume().
     */
    public void onEventMainThread(TimedFlag event){
        // Skips events that arrive while the fragment has no activity or its activity is
        // finishing.
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }
        Iterator<LockSettings> it = items.iterator();
        while (it.hasNext()) {
            LockSettings item = it.next();
            if(item.id == event.id){
                if(event.liked){
                    item.likeCount += 1;
                }else {
                    item.likeCount -= 1;
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // adapter is null until the view has been created. The refresh here also shows like counts
        // changed by onEventMainThread.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The catch keeps a failing unregister from propagating out of onDestroy().
            EventBus.getDefault().unregister(this);
        } catch (Exception e){

        }
    }
}
