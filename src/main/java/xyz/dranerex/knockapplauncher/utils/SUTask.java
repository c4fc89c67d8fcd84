/*
 * Runs each string passed to execute() as a root shell command on a background thread, and does
 * nothing when root is unavailable.
 */
package xyz.dranerex.knockapplauncher.utils;

import android.os.AsyncTask;

import eu.chainfire.libsuperuser.Shell;

public class SUTask extends AsyncTask<String, Void, Void> {

    public SUTask(){

    }

    @Override
    protected Void doInBackground(String... params) {
        if (!Shell.SU.available()) {
            // SU is not available
            return null;
        } else {
            // Executes SU commands
            for (String command: params) {
                // Commands run one after another in the given order, and their output is
                // discarded.
                Shell.SU.run(command);
            }
        }
        return null;
    }
}
