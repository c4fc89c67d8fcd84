/*
 * Lets tests act as the system and as a user under Robolectric. They can install launchable apps,
 * store knock codes, start activities, hand back results, tap preferences and pad quarters, and
 * read the texts on screen. Most user actions end with idle so that posted work on the main looper
 * has run before the test checks anything.
 */
package xyz.dranerex.knockapplauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.HashBiMap;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import xyz.dranerex.knockapplauncher.utils.Utils;

/** What the tests do as the system and as a user. */
public class Screens {

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a launchable app whose package is its label in lower case. */
    public static void install(String label) throws Exception {
        // The package is the label in lower case with an activity class of Main, so "Alpha"
        // becomes package alpha.
        ComponentName main = new ComponentName(label.toLowerCase(), "Main");
        // The label is set as a plain string, so rows and searches show it as given.
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Stores package, knocks, package, knocks... in that order. */
    public static void store(String... packagesAndKnocks) {
        HashBiMap<String, String> apps = HashBiMap.create();
        // Arguments go in pairs, so an odd count throws when reading i + 1. Tests expect the apps
        // back in argument order.
        for (int i = 0; i < packagesAndKnocks.length; i += 2) {
            apps.put(packagesAndKnocks[i], packagesAndKnocks[i + 1]);
        }
        Utils.setApps(context(), apps);
    }

    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts what the given activity started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent the activity sent, so each started activity can
        // be followed only once.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Hands a finished activity's result back to the one that started it. */
    public static void returnTo(Activity parent, Activity child) {
        // The child's own intent stands for the request; no result data is passed.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), null);
        idle();
    }

    public static void clickPreference(Activity activity, String title) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Clicks every preference with that title, not just the first.
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(((Preference) list.getItemAtPosition(i)).getTitle().toString())) {
                list.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    /** Taps each quarter of the code: 1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right. */
    public static void knock(View pad, String code) {
        for (char quarter : code.toCharArray()) {
            // Turns '1' to '4' into 0 to 3. Example: '4' gives index 3, which is odd and not below
            // 2, so the tap lands at 75 % across and 75 % down, the bottom-right quarter that
            // KnockView counts as 1 + 1 + 2 = 4.
            int index = quarter - '1';
            float x = pad.getWidth() * (index % 2 == 0 ? 0.25f : 0.75f);
            float y = pad.getHeight() * (index < 2 ? 0.25f : 0.75f);
            // A down then an up at the same point forms a click, and the down tells KnockView
            // where it went.
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            idle();
        }
    }

    /** The texts shown under the view, in screen order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only shown, non-empty TextViews count, so hidden screens and empty fields add nothing.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static void idle() {
        // Runs everything queued on the main looper now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
