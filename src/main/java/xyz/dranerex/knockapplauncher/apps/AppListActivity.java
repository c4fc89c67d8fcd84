/*
 * Shows the stored apps in a reorderable list where the user can edit, add, delete and undo. mApps
 * holds the package-to-knocks map from Utils.getApps, while LoadAppInfoTask builds the display
 * entries in the background. It hands them to onFinish, which swaps them into the adapter and
 * replaces the spinner with the list. Drags, swipes and deletes change the adapter's list first,
 * then saveChanges rebuilds and stores the map from that list. Edits and additions come back
 * through onActivityResult under request code 5.
 */
package xyz.dranerex.knockapplauncher.apps;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.ArrayList;
import java.util.List;

import xyz.dranerex.knockapplauncher.R;
import xyz.dranerex.knockapplauncher.apps.tasks.LoadAppInfoTask;
import xyz.dranerex.knockapplauncher.utils.CachedResolveInfo;
import xyz.dranerex.knockapplauncher.utils.Utils;

public class AppListActivity extends AppCompatActivity implements
        AppsAdapter.AppsAdapterListener,
        LoadAppInfoTask.OnFinishListener,
        AppsAdapter.OnStartDragListener,
        View.OnClickListener {

    /**
     * Display entries in list order; replaced whole when a load finishes.
     */
    private List<CachedResolveInfo> mAppsInfo;
    /**
     * Package name to knock string; as a BiMap, each knock string belongs to one package.
     */
    private BiMap<String, String> mApps;
    private RecyclerView mRecyclerView;
    private ItemTouchHelper mItemTouchHelper;
    private AppsAdapter mAdapter;
    private ProgressBar mProgress;

    /**
     * Entry, knocks and position of the app sent to the edit screen, kept so a delete result can
     * be applied to it.
     */
    private CachedResolveInfo mLastOpened;
    private String mLastOpenedKnocks;
    private int mLastOpenedPosition;

    /**
     * Last deleted entry, its knocks and its old position, used by the undo action in onClick.
     */
    private CachedResolveInfo mDeleted;
    private String mDeletedKnocks;
    private int mDeletedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        // mAppsInfo is still null here; setupApps and setApps below give the adapter a list.
        mAdapter = new AppsAdapter(mAppsInfo, getPackageManager(), this, true,
                this);
        ItemTouchHelper.Callback callback = new AppListTouchCallback();
        mItemTouchHelper = new ItemTouchHelper(callback);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setAdapter(mAdapter);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        mProgress = (ProgressBar) findViewById(R.id.loading);

        // The list stays hidden behind the spinner until onFinish delivers the loaded entries.
        mRecyclerView.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);

        setupApps(Utils.getApps(this));
        mAdapter.setApps(mAppsInfo);
        mAdapter.notifyDataSetChanged();
    }

    private void setupApps(BiMap<String, String> apps) {
        mApps = apps;
        // Starts empty so the adapter has a list to show until the background task calls onFinish.
        mAppsInfo = new ArrayList<>();
        new LoadAppInfoTask().execute(apps, this);
    }

    @Override
    public void onFinish(List<CachedResolveInfo> apps) {
        mAppsInfo = apps;
        mAdapter.setApps(mAppsInfo);
        mAdapter.notifyDataSetChanged();

        mProgress.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_app_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_add:
                Intent addIntent = new Intent(this, SelectAppsActivity.class);
                // Shares request code 5 with the edit screen, so a saved addition also triggers
                // the reload in onActivityResult.
                startActivityForResult(addIntent, 5);
                result = true;
                break;
        }
        return result;
    }

    @Override
    public void onSelect(int position, AppsAdapter.AppViewHolder holder) {
        CachedResolveInfo cachedApp = mAppsInfo.get(position);
        ResolveInfo app = cachedApp.resolveInfo;
        Intent appSetting = new Intent(this, AppEditActivity.class);
        String knocks = mApps.get(app.activityInfo.packageName);
        appSetting.putExtra("title", getString(R.string.title_activity_app_edit));
        appSetting.putExtra("info", app);
        appSetting.putExtra("knocks", knocks);
        // false here makes AppEditActivity show the delete menu.
        appSetting.putExtra("disable_delete", false);

        // Only one edit is tracked at a time; a later onSelect overwrites these.
        mLastOpened = cachedApp;
        mLastOpenedKnocks = knocks;
        mLastOpenedPosition = position;

        startActivityForResult(appSetting, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                Snackbar.make(mRecyclerView, R.string.saved, Snackbar.LENGTH_LONG).show();
                // A save may have changed any pattern or added apps, so the whole map is read
                // again and the list reloaded.
                mRecyclerView.setVisibility(View.GONE);
                mProgress.setVisibility(View.VISIBLE);
                setupApps(Utils.getApps(this));
                mAdapter.setApps(mAppsInfo);
                mAdapter.notifyDataSetChanged();
            } else if (resultCode == AppEditActivity.RESULT_DELETED) {
                // The edit screen does not return a position, so the values saved in onSelect
                // identify what to remove.
                onDelete(mLastOpened, mLastOpenedKnocks, mLastOpenedPosition);
            }
        }
    }

    private void onDelete(final CachedResolveInfo app, String knocks, int position) {
        mDeleted = app;
        mDeletedKnocks = knocks;
        mDeletedPosition = position;
        // Removing from the adapter first means saveChanges leaves this package out of the stored
        // map.
        mAdapter.onItemDismiss(position);

        saveChanges();

        Snackbar.make(mRecyclerView, R.string.deleted, Snackbar.LENGTH_LONG)
                .setAction(R.string.action_undo, this)
                .show();
    }

    @Override
    public void onClick(View v) {
        mAdapter.getApps().add(mDeletedPosition, mDeleted);
        mAdapter.notifyItemInserted(mDeletedPosition);

        // The delete's saveChanges dropped this package from mApps, so its knocks are put back
        // before saving again; otherwise the reinserted app would be looked up with no knocks.
        mApps.put(mDeleted.getPackageName(), mDeletedKnocks);

        saveChanges();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    private class AppListTouchCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder) {
            // Items can be dragged vertically and swiped only toward the end edge.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {

            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            mAdapter.onItemMove(fromPosition, toPosition);
            // The stored order is rewritten on every step of a drag, not only when it ends.
            saveChanges();

            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
            int position = viewHolder.getAdapterPosition();

            // The knocks are looked up before onDelete, because saving inside it removes them from
            // mApps.
            CachedResolveInfo deleted = mAdapter.getApps().get(position);
            onDelete(deleted, mApps.get(deleted.getPackageName()), position);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                float width = viewHolder.itemView.getWidth();

                // Fades with distance: at width 1000 and dX 250 the alpha is 1 - 500/1000 = 0.5,
                // reaching 0 at half the width.
                float alpha = 1.0f - Math.abs(2.0f * dX) / width;
                viewHolder.itemView.setAlpha(alpha);
                viewHolder.itemView.setTranslationX(dX);
            } else {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState,
                        isCurrentlyActive);
            }
        }
    }

    private void saveChanges() {
        // Rebuilds the map from the adapter's current list, so removed entries are dropped and the
        // rest keep their knocks from mApps.
        BiMap<String, String> newApps = HashBiMap.create();
        List<CachedResolveInfo> appsInfo = mAdapter.getApps();

        for (CachedResolveInfo app : appsInfo) {
            String packageName = app.getPackageName();
            newApps.put(packageName, mApps.get(packageName));
        }

        Utils.setApps(this, newApps, true);
        // mApps must follow the saved map so later lookups match what is stored.
        mApps = newApps;
    }
}
