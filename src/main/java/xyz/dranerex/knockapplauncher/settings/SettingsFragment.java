/*
 * The root screen of the settings, loaded from R.xml.settings. While the fragment is resumed it
 * listens for stored preference changes. When the overlay switch changes, it restarts the overlay
 * service and then shows the switch with the value left stored afterwards. As a ChildFragment it
 * has no parent, so MainActivity finishes on back from here.
 */
package xyz.dranerex.knockapplauncher.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import xyz.dranerex.knockapplauncher.R;
import xyz.dranerex.knockapplauncher.utils.ChildFragment;
import xyz.dranerex.knockapplauncher.utils.Utils;

/**
 * The root settings: Apps, the overlay switch and Xposed.
 */
public class SettingsFragment extends PreferenceFragment implements
        ChildFragment,
        SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening only between onResume and onPause ties the listener to the visible screen; the
        // two calls must stay paired.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    /**
     * Runs once the switch's new value is stored. Without overlay permission the service clears the
     * flag, and the switch shows that.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("enableoverlay".equals(key)) {
            // The restart comes first, so the switch below shows the value after the restart has
            // run, not the one the user tapped.
            Utils.restartOverlayService(getActivity());
            ((SwitchPreference) findPreference(key))
                    .setChecked(sharedPreferences.getBoolean(key, false));
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public ChildFragment getParent() {
        // The root has no parent; hasParent says the same.
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // False leaves back to MainActivity, which finishes because there is no parent.
        return false;
    }

    @Override
    public boolean hasParent() {
        return false;
    }

    /**
     * Ignored, as the root never gets a parent.
     */
    @Override
    public void setParent(Object parent) {
    }
}
