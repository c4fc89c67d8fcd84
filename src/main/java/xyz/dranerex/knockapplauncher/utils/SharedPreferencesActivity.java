/*
 * Base activity that loads the app's default shared preferences into settings during onCreate, so
 * subclasses can use it after calling super.onCreate.
 */
package xyz.dranerex.knockapplauncher.utils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SharedPreferencesActivity extends AppCompatActivity {

    protected SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = Utils.getSharedPrefs(this);
    }
}
