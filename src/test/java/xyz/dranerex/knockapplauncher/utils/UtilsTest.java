package xyz.dranerex.knockapplauncher.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.dranerex.knockapplauncher.Screens.context;
import static xyz.dranerex.knockapplauncher.Screens.install;

import android.app.Application;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableBiMap;

import java.util.List;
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
        BiMap<String, String> apps = HashBiMap.create(ImmutableBiMap.of("com.example.bravo", "1234",
                "com.example.alpha", "4321"));
        Utils.setApps(context(), apps);
        BiMap<String, String> read = Utils.getApps();
        assertEquals(apps, read);
        assertEquals(List.copyOf(apps.keySet()), List.copyOf(read.keySet()));

        Utils.getWorldReadableSharedPrefs(context()).edit().putString("apps", "{bad").commit();
        assertTrue(Utils.getApps().isEmpty());
    }

    @Test
    public void appColorIsTheStoredOneElseTheAccent() {
        Application context = context();
        Utils.setAppsColor(context, Map.of("com.example.alpha", 0xFF00FF00));
        assertEquals(0xFF00FF00, Utils.getAppColor(context, "com.example.alpha"));
        assertEquals(context.getResources().getColor(R.color.colorAccent),
                Utils.getAppColor(context, "com.example.bravo"));
    }

    @Test
    public void launchesOnlyInstalledAppsAndKeepsAnUnmatchedCode() throws Exception {
        Application context = context();
        install("com.example.alpha", "Alpha");
        assertTrue(Utils.launchAppFromPackageName(context, "com.example.alpha"));
        assertEquals("com.example.alpha",
                shadowOf(context).getNextStartedActivity().getComponent().getPackageName());
        assertFalse(Utils.launchAppFromPackageName(context, "com.example.gone"));

        // A stored code whose app is gone launches nothing, says so and stays on the pad.
        KnockView pad = new KnockView(context);
        assertFalse(Utils.launchAppFromCode(context,
                HashBiMap.create(ImmutableBiMap.of("1234", "com.example.gone")), pad, "1234"));
        assertEquals("App not installed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(context).getNextStartedActivity());
    }
}
