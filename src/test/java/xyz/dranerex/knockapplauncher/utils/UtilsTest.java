/*
 * Checks Utils under Robolectric: the app map read back after writing and emptied by malformed
 * JSON, the per-app colour with its accent fallback, and launching by package name or stored code.
 * Helpers such as store, context and install come from the static Screens import.
 */
package xyz.dranerex.knockapplauncher.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static xyz.dranerex.knockapplauncher.Screens.*;

import android.app.Application;

import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableBiMap;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import xyz.dranerex.knockapplauncher.R;
import xyz.dranerex.knockapplauncher.knockview.KnockView;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void xposedSideReadsWhatSetAppsWroteAndNothingFromBadJson() {
        store("bravo", "1234", "alpha", "4321");
        // The expected string fixes the order, so getApps must keep entries in the order they were
        // stored.
        assertEquals("{bravo=1234, alpha=4321}", Utils.getApps().toString());

        // Writes text that is not valid JSON; commit is synchronous, so it lands before getApps
        // reads.
        Utils.getWorldReadableSharedPrefs(context()).edit().putString("apps", "{bad").commit();
        assertTrue(Utils.getApps().isEmpty());
    }

    @Test
    public void appColorIsTheStoredOneElseTheAccent() {
        Application context = context();
        Utils.setAppsColor(context, Map.of("alpha", 0xFF00FF00));
        assertEquals(0xFF00FF00, Utils.getAppColor(context, "alpha"));
        // No colour was stored for bravo, so the colorAccent resource value is expected.
        assertEquals(context.getResources().getColor(R.color.colorAccent), Utils.getAppColor(context, "bravo"));
    }

    @Test
    public void launchesOnlyInstalledApps() throws Exception {
        Application context = context();
        install("Alpha");
        assertTrue(Utils.launchAppFromPackageName(context, "alpha"));
        assertEquals("alpha", shadowOf(context).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(Utils.launchAppFromPackageName(context, "gone"));

        // A stored code whose app is gone launches nothing and says so.
        assertFalse(Utils.launchAppFromCode(context, HashBiMap.create(ImmutableBiMap.of("1234", "gone")),
                new KnockView(context), "1234"));
        assertEquals("App not installed.", ShadowToast.getTextOfLatestToast());
        // The alpha launch was already taken by the earlier getNextStartedActivity call, so any
        // activity here would come from the code launch.
        assertNull(shadowOf(context).getNextStartedActivity());
    }
}
