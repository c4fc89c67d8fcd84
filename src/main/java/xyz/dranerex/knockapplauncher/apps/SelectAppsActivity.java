/*
 * Lists every installed launchable app, cached once in onCreate, and narrows the list as the
 * search text changes. The full list stays in mAppsInfo, while the adapter holds the current
 * search result. A tapped row opens AppSettingActivity for result. A RESULT_OK from it is passed
 * up by finishing this screen with RESULT_OK too.
 */
package xyz.dranerex.knockapplauncher.apps;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import xyz.dranerex.knockapplauncher.R;
import xyz.dranerex.knockapplauncher.utils.CachedResolveInfo;
import xyz.dranerex.knockapplauncher.utils.Utils;

/**
 * Lists the installed launchable apps, filtered by the search field. A tapped app opens
 * AppSettingActivity, and a save there returns RESULT_OK to the list screen.
 */
public class SelectAppsActivity extends AppCompatActivity implements
        AppsAdapter.AppsAdapterListener,
        TextWatcher {

    /**
     * The full unfiltered list; every search starts from it, so deleting characters widens the
     * result again.
     */
    private List<CachedResolveInfo> mAppsInfo;
    private AppsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_apps);

        PackageManager packageManager = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Labels and icons load here once for all apps, so searching only compares cached strings.
        mAppsInfo = new ArrayList<>();
        for (ResolveInfo app : packageManager.queryIntentActivities(launcher, 0)) {
            mAppsInfo.add(new CachedResolveInfo(app, packageManager));
        }

        // Not draggable, so no drag listener is needed and null is passed.
        mAdapter = new AppsAdapter(mAppsInfo, packageManager, this, false, null);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        ((EditText) findViewById(R.id.search)).addTextChangedListener(this);
    }

    @Override
    public void onSelect(int position, AppsAdapter.AppViewHolder holder) {
        Intent appSetting = new Intent(this, AppSettingActivity.class);
        // Reads from the adapter's filtered list, because the position counts rows on screen.
        // Example: with "BRAV" typed, Bravo is row 0 though it is at 1 in the full list.
        appSetting.putExtra("info", mAdapter.getApps().get(position).resolveInfo);
        // The same request code is checked in onActivityResult.
        startActivityForResult(appSetting, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancel, leaves this screen open for another pick.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change searches the full list afresh, and the refresh is needed because setApps
        // does not notify.
        mAdapter.setApps(Utils.search(mAppsInfo, s.toString()));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
