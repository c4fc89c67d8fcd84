/*
 * Reads the ro.lge.lguiversion system property off the UI thread by running getprop, then hands
 * the text to the settings fragment's onGetVersionFinish on the main thread.
 */
package xyz.dranerex.knockapplauncher.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import xyz.dranerex.knockapplauncher.settings.XposedSettingsFragment;

public class GetLGUIVersionTask extends AsyncTask<String, Void, String> {

    private final XposedSettingsFragment mXposedSettingsFragment;

    public GetLGUIVersionTask(XposedSettingsFragment xposedSettingsFragment){
        mXposedSettingsFragment = xposedSettingsFragment;
    }

    @Override
    protected String doInBackground(String... params) {

        String propertyValue = "";
        try {
            // Error output is merged into standard output, so any error text getprop prints is
            // read like a normal line.
            Process p = new ProcessBuilder("/system/bin/getprop", "ro.lge.lguiversion").redirectErrorStream(true).start();
            BufferedReader br=new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            // Only the last line read survives, as each iteration overwrites propertyValue.
            while((line=br.readLine()) != null)
            {
                propertyValue = line;
            }
            p.destroy();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Stays the empty string if the process could not start or printed nothing.
        return propertyValue;
    }

    @Override
    protected void onPostExecute(String s) {
        mXposedSettingsFragment.onGetVersionFinish(s);
    }
}
