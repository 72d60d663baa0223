/*
 * Shows downloaded wallpapers in a two-column grid and lets the user switch into a selection mode
 * to delete some of them. The activity only wires views to a WallpaperDownloadAdapter. The adapter
 * also gets the empty-state text and both delete controls, so it can update them itself. editMode
 * here mirrors the adapter's selectMode flag. findViews() must run before setupViews(), because
 * the adapter and the click listeners use the views it looks up.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.adapter.WallpaperDownloadAdapter;

public class DownloadWallpaperActivity extends BaseDataActivity {
    private RecyclerView recyclerView;
    private LinearLayout backLayout;
    private TextView openDeleteView, deleteView;
    private TextView noDownloadText;
    private WallpaperDownloadAdapter adapter;
    /**
     * Kept in step with adapter.selectMode; each tap on openDeleteView flips both of them
     * together.
     */
    private boolean editMode = false;

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.download_recylevie);
        backLayout = (LinearLayout) findViewById(R.id.dw_back);
        noDownloadText = (TextView) findViewById(R.id.dw_no_download_tv);
        openDeleteView = (TextView) findViewById(R.id.open_delete);
        deleteView = (TextView) findViewById(R.id.dw_delete);
    }

    private void setupViews() {
        // The adapter is given the empty-list text and both delete views, so it can change their
        // state from outside this class.
        adapter = new WallpaperDownloadAdapter(this, noDownloadText, openDeleteView, deleteView);
        recyclerView.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        openDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new mode is pushed to the adapter before refresh(), so the redraw shows or
                // hides selection state; the delete button is visible only while editing.
                editMode = !editMode;
                adapter.selectMode = editMode;
                adapter.refresh();
                if (editMode) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the chosen items, then leaves edit mode (the adapter stays in it when
                // nothing was selected) and redraws the list.
                adapter.deleteSelected();
                // The mode is read back from the adapter instead of being set here, because
                // deleteSelected() decides whether selection mode ends.
                editMode = adapter.selectMode;
                adapter.refresh();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews(), otherwise every lookup returns null.
        setContentView(R.layout.activity_download_wallpaper);
        findViews();
        setupViews();
    }
}
