package xyz.dranerex.knockapplauncher;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import xyz.dranerex.knockapplauncher.settings.SettingsFragment;
import xyz.dranerex.knockapplauncher.utils.ChildFragment;
import xyz.dranerex.knockapplauncher.utils.SharedPreferencesActivity;

/**
 * The start screen: shows one ChildFragment at a time, the settings first, and goes back up
 * through their parents.
 */
public class MainActivity extends SharedPreferencesActivity implements
        PreferenceFragment.OnPreferenceStartFragmentCallback {

    private ChildFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(new SettingsFragment());
    }

    public void showFragment(ChildFragment fragment) {
        mFragment = fragment;
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, (Fragment) fragment)
                .commit();
        // Runs the transaction now, so that the fragment can read its title from resources.
        getFragmentManager().executePendingTransactions();
        setTitle(fragment.getTitle());
    }

    /**
     * Opens the fragment that a preference names as a child of the fragment that holds it.
     */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        ChildFragment child = (ChildFragment) Fragment.instantiate(this, pref.getFragment());
        child.setParent(caller);
        showFragment(child);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!mFragment.onBackPressed()) {
            if (mFragment.hasParent()) {
                showFragment(mFragment.getParent());
            } else {
                finish();
            }
        }
    }
}
