/*
 * Shows a grid of lock screen wallpapers fetched in one remote request and opens a preview for the
 * tapped one. The list starts empty and is handed to MaterialAdapter. The request callback appends
 * matching items to it and notifies the adapter, and the click listener reads the same list by
 * position.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.adapter.MaterialAdapter;
import applock.app.lock.photos.locker.privacy.protector.bean.LockSettings;
import applock.app.lock.photos.locker.privacy.protector.bean.SimpleBean;
import applock.app.lock.photos.locker.privacy.protector.manager.RemoteDataLoader;
import applock.app.lock.photos.locker.privacy.protector.manager.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class SelectBgActivity extends BaseDataActivity {

    private GridView gridView;
    private MaterialAdapter adapter;

    /**
     * Passed to the adapter at creation; results are added to this same instance rather than
     * replacing it.
     */
    private List<LockSettings> wallpapers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bg);

        gridView = (GridView) findViewById(R.id.gv_material_select_list);
        adapter = new MaterialAdapter(this, wallpapers);
        gridView.setAdapter(adapter);

        RemoteDataLoader loader = new RemoteDataLoader(this);
        SimpleBean simpleBean = new SimpleBean();
        simpleBean.value = "1536:naruto";
        loader.requestItemList(1, 30, new ResultCallback<List<LockSettings>>() {
            @Override
            public void onSuccess(List<LockSettings> list) {
                Log.i("breeze", "success size:" + list.size());
                for (LockSettings wallpaperInfo : list) {
                    // Keeps only type 103 or 100, the same values SortActivity uses for its video
                    // and ordinary sort types.
                    if (wallpaperInfo.type == 103 || wallpaperInfo.type == 100) {
                        wallpapers.add(wallpaperInfo);
                    }

                }
                // Notified once after the whole batch is filtered and added, so the grid redraws a
                // single time.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes wallpapers directly, so the adapter must show this same list in
                // the same order. The extra requires LockSettings to be Serializable.
                startActivity(new Intent(SelectBgActivity.this, WallpaperPerviewActivity.class).putExtra("wallpaper_info", wallpapers.get(position)));
            }
        });

    }
}
