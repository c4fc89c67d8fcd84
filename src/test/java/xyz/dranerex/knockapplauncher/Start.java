/*
 * Starts the app's launcher activity the way a device would and prints its title and the texts on
 * its screen. The activity class comes from the package's launch intent, not from a fixed name,
 * and the same intent is passed to it.
 */
package xyz.dranerex.knockapplauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's example: starts the launcher activity as a device would, and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent names the launcher activity, whose class is then loaded by name.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        System.out.println("Title: " + activity.getTitle());
        // Screens.texts lists only shown, non-empty texts, in screen order.
        for (String text : Screens.texts(activity)) {
            System.out.println("  " + text);
        }
    }
}
