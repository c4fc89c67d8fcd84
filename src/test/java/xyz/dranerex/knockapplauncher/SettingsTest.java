/*
 * Checks the settings screens from the user's side. They test the first screen and opening the app
 * list, the Xposed screen with back navigation, and the overlay switch with and without
 * permission. With permission, the started GestureService's pad is knocked to launch a stored app.
 */
package xyz.dranerex.knockapplauncher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static xyz.dranerex.knockapplauncher.Screens.*;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import xyz.dranerex.knockapplauncher.apps.AppListActivity;
import xyz.dranerex.knockapplauncher.overlay.GestureService;
import xyz.dranerex.knockapplauncher.settings.XposedSettingsFragment;
import xyz.dranerex.knockapplauncher.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void startShowsSettingsAndAppsOpensTheList() {
        MainActivity main = start();
        assertEquals("Knock App Launcher", main.getTitle().toString());
        // The three root preferences, in screen order.
        assertEquals(List.of("Apps", "Knock overlay", "Xposed"), texts(main.findViewById(android.R.id.list)));

        clickPreference(main, "Apps");
        assertEquals(AppListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void xposedShowsStatusAndVersionAndBackReturnsToSettings() {
        // Background work of async tasks runs at once on the calling thread, so the version task
        // can finish within the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = start();
        clickPreference(main, "Xposed");
        idle();
        assertEquals("Xposed", main.getTitle().toString());
        // No module hooks isXposedEnabled here, and the machine has no getprop.
        assertTrue(texts(main).containsAll(List.of("Not active", "Unknown")));
        ((XposedSettingsFragment) main.getFragmentManager().findFragmentById(android.R.id.content))
                .onGetVersionFinish("5.0");
        idle();
        assertTrue(texts(main).contains("5.0"));

        // First back returns to the parent that opening Xposed set, and the second finishes
        // because the root has none.
        main.onBackPressed();
        idle();
        assertEquals("Knock App Launcher", main.getTitle().toString());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void overlaySwitchStartsThePadThatLaunchesAStoredCode() throws Exception {
        install("Alpha");
        store("alpha", "1234");
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = start();
        clickPreference(main, "Knock overlay");
        ShadowApplication app = shadowOf(main.getApplication());
        Intent started = app.getNextStartedService();
        assertEquals(GestureService.class.getName(), started.getComponent().getClassName());

        // A screen sharper than its density bucket: the pad keeps its size in dp.
        main.getResources().getDisplayMetrics().xdpi = 320;
        GestureService service = Robolectric.buildService(GestureService.class, started).create().get();
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(WindowManager.class));
        List<View> windows = windowManager.getViews();
        // The pad is the last view the window manager was given.
        View pad = windows.get(windows.size() - 1);
        // At the test's default density, 200 dp is 200 px whatever xdpi says.
        assertEquals(200, pad.getLayoutParams().width);
        idle();
        knock(pad, "4321");
        // 4321 is not stored, so nothing starts.
        assertNull(app.getNextStartedActivity());
        // KnockView appends each knock to its code, and the long press resets it, so 1234 is
        // knocked as a new code.
        pad.performLongClick();
        knock(pad, "1234");
        assertEquals("alpha", app.getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void overlaySwitchWithoutPermissionEndsOffAndStartsNothing() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = start();
        clickPreference(main, "Knock overlay");
        // Read with a default of true, so false proves the flag was stored off.
        assertFalse(Utils.getSharedPrefs(main).getBoolean("enableoverlay", true));
        assertNull(shadowOf(main.getApplication()).getNextStartedService());
    }
}
