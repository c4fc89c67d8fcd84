/*
 * Records a knock pattern for the app passed in the "info" extra and saves it with a color taken
 * from the app's icon. KnockView reports the pattern to onKnock and a long click clears it. Each
 * change refreshes the label showing the knock count, which is the string's length. Saving writes
 * the package-to-knocks map and the package-to-color map through Utils and finishes with
 * RESULT_OK. Leaving by back sets no result, so the caller sees a cancel.
 */
package xyz.dranerex.knockapplauncher.apps;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.BiMap;

import java.util.Map;

import xyz.dranerex.knockapplauncher.R;
import xyz.dranerex.knockapplauncher.knockview.KnockListener;
import xyz.dranerex.knockapplauncher.knockview.KnockView;
import xyz.dranerex.knockapplauncher.utils.Utils;

public class AppSettingActivity extends AppCompatActivity implements
        KnockListener {

    private PackageManager mPackageManager;
    private Drawable mIcon;
    private int mColor;
    private Toolbar mToolbar;
    private ImageView mAppIcon;
    private TextView mAppName;
    private TextView mDesc;
    private KnockView mKnockView;
    /**
     * The recorded pattern; its length is the knock count shown and checked on save.
     */
    private String mKnocks;
    private ResolveInfo mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set before updateDesc, which reads its length.
        mKnocks = "";

        mPackageManager = getPackageManager();
        mApp = getIntent().getParcelableExtra("info");
        mIcon = mApp.loadIcon(mPackageManager);
        // The same color tints the knock ripple and is stored with the app on save.
        mColor = Utils.generateColor(this, mIcon);

        mAppIcon = (ImageView) findViewById(R.id.appIcon);
        mAppName = (TextView) findViewById(R.id.appName);
        mDesc = (TextView) findViewById(R.id.desc);
        mKnockView = (KnockView) findViewById(R.id.knockView);

        mAppIcon.setImageDrawable(mIcon);
        mAppName.setText(mApp.loadLabel(mPackageManager));
        mKnockView.setKnockListener(this);
        mKnockView.setRippleColor(mColor);

        updateDesc();
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult leaves the result as RESULT_CANCELED, so the list screen
        // does nothing.
        finish();
    }

    /**
     * Lets a subclass start from an existing pattern, replacing the empty one set in onCreate.
     */
    public void setKnocks(String knocks) {
        mKnocks = knocks;
        updateDesc();
    }

    @Override
    public void onKnock(String knocks) {
        // Replaces the pattern with whatever string the view reports, then refreshes the count.
        mKnocks = knocks;
        updateDesc();
    }

    @Override
    public boolean onLongClick() {
        // The view and the stored pattern are cleared together so they stay in step.
        mKnockView.reset();
        mKnocks = "";
        updateDesc();
        return true;
    }

    public void updateDesc() {
        // The knocks_count resource is a format string filled with mKnocks.length(), so a
        // four-knock pattern shows 4.
        mDesc.setText(String.format(getResources().getString(R.string.knocks_count), mKnocks.length()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_app_setting, menu);
        return true;
    }

    /**
     * Saves only a pattern of at least 4 knocks that no other stored app already uses. Otherwise
     * it stays open with a message.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                if (mKnocks.length() > 3) {
                    String packageName = mApp.activityInfo.packageName;
                    // Read fresh from storage so the uniqueness check sees other apps' current
                    // patterns.
                    BiMap<String, String> apps = Utils.getApps(this);

                    // Knock strings must be unique across apps, because they are stored as BiMap
                    // values; the app's own stored knocks may be saved again.
                    if (!apps.containsValue(mKnocks) || mKnocks.equals(apps.get(packageName))) {
                        apps.put(packageName, mKnocks);
                        Utils.setApps(this, apps);

                        Map<String, Integer> appsColor = Utils.getAppsColor(this);

                        if (appsColor.containsKey(packageName)) {
                            appsColor.remove(packageName);
                        }

                        // Replaces any earlier color for this package.
                        appsColor.put(packageName, mColor);
                        Utils.setAppsColor(this, appsColor);

                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Snackbar.make(findViewById(R.id.linearLayout),
                                R.string.knocks_already_used, Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(findViewById(R.id.linearLayout),
                            R.string.knocks_too_short, Snackbar.LENGTH_LONG).show();
                }
        }

        // Returns false in every case; AppEditActivity calls this first and then handles its own
        // delete item.
        return false;
    }

    public String getKnocks() {
        return mKnocks;
    }

    public ResolveInfo getApp() {
        return mApp;
    }
}
