/*
 * Shows whether the Xposed module is active, reads the LG UI version in the background, and offers
 * a root restart of SystemUI. The version arrives later through onGetVersionFinish from
 * GetLGUIVersionTask. The parent is set by MainActivity when it opens this screen, which gives
 * back its way home.
 */
package xyz.dranerex.knockapplauncher.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import xyz.dranerex.knockapplauncher.R;
import xyz.dranerex.knockapplauncher.utils.ChildFragment;
import xyz.dranerex.knockapplauncher.utils.GetLGUIVersionTask;
import xyz.dranerex.knockapplauncher.utils.SUTask;
import xyz.dranerex.knockapplauncher.utils.Utils;

/**
 * Whether the Xposed module is active, the LG UI version, and a root restart of SystemUI.
 */
public class XposedSettingsFragment extends PreferenceFragment implements
        ChildFragment,
        Preference.OnPreferenceClickListener {

    private ChildFragment mParent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.xposed_settings);

        // Read once on creation, so it does not change while the screen stays open.
        findPreference("xposed_status").setSummary(Utils.isXposedEnabled()
                ? R.string.xposed_active : R.string.xposed_inactive);
        findPreference("restart_systemui").setOnPreferenceClickListener(this);

        // The task is handed this fragment and reports back through onGetVersionFinish.
        new GetLGUIVersionTask(this).execute();
    }

    /**
     * An empty version shows the Unknown text instead of a blank summary.
     */
    public void onGetVersionFinish(String version) {
        Preference versionPreference = findPreference("lgui_version");
        if (version.isEmpty()) {
            versionPreference.setSummary(R.string.unknown);
        } else {
            versionPreference.setSummary(version);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Runs the pkill command through SUTask to restart SystemUI.
        new SUTask().execute("pkill com.android.systemui");
        // True marks the click as handled.
        return true;
    }

    @Override
    public String getTitle() {
        return getString(R.string.xposed);
    }

    @Override
    public ChildFragment getParent() {
        return mParent;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean hasParent() {
        // True once MainActivity has set the parent, so back returns to it instead of finishing.
        return mParent != null;
    }

    @Override
    public void setParent(Object parent) {
        // The caller passed by MainActivity must be a ChildFragment, or this cast throws.
        mParent = (ChildFragment) parent;
    }
}
