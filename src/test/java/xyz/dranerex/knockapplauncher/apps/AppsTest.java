package xyz.dranerex.knockapplauncher.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xyz.dranerex.knockapplauncher.Screens.clickPreference;
import static xyz.dranerex.knockapplauncher.Screens.context;
import static xyz.dranerex.knockapplauncher.Screens.idle;
import static xyz.dranerex.knockapplauncher.Screens.install;
import static xyz.dranerex.knockapplauncher.Screens.knock;
import static xyz.dranerex.knockapplauncher.Screens.next;
import static xyz.dranerex.knockapplauncher.Screens.returnTo;
import static xyz.dranerex.knockapplauncher.Screens.start;
import static xyz.dranerex.knockapplauncher.Screens.texts;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;

import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableBiMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import xyz.dranerex.knockapplauncher.MainActivity;
import xyz.dranerex.knockapplauncher.R;
import xyz.dranerex.knockapplauncher.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    @Before
    public void installApps() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install("com.example.alpha", "Alpha");
        install("com.example.bravo", "Bravo");
        install("com.example.charlie", "Charlie");
    }

    private static void store(String... packagesAndKnocks) {
        HashBiMap<String, String> apps = HashBiMap.create();
        for (int i = 0; i < packagesAndKnocks.length; i += 2) {
            apps.put("com.example." + packagesAndKnocks[i], packagesAndKnocks[i + 1]);
        }
        Utils.setApps(context(), apps);
    }

    private static String stored() {
        return Utils.getSharedPrefs(context()).getString("apps", null);
    }

    /**
     * The list screen as the start screen's Apps opens it.
     */
    private static AppListActivity openList() {
        MainActivity main = start();
        clickPreference(main, "Apps");
        return next(main, AppListActivity.class);
    }

    private static List<String> rows(Activity activity) {
        return texts(activity.findViewById(R.id.recyclerView));
    }

    private static void tapRow(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void save(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
    }

    @Test
    public void listShowsTheSpinnerThenStoredAppsInStoredOrder() {
        store("charlie", "1234", "alpha", "4321");
        Intent intent = new Intent(context(), AppListActivity.class);
        ActivityController<AppListActivity> controller = Robolectric.buildActivity(AppListActivity.class, intent).create();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.recyclerView).getVisibility());

        AppListActivity list = controller.start().resume().visible().get();
        idle();
        assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());
        assertEquals(List.of("Charlie", "Alpha"), rows(list));
    }

    @Test
    public void addPicksASearchedAppKnocksAndSaves() {
        AppListActivity list = openList();
        shadowOf(list).clickMenuItem(R.id.action_add);
        SelectAppsActivity select = next(list, SelectAppsActivity.class);
        ((EditText) select.findViewById(R.id.search)).setText("BRAV");
        idle();
        assertEquals(List.of("Bravo"), rows(select));

        tapRow(select, 0);
        AppSettingActivity setting = next(select, AppSettingActivity.class);
        knock(setting.findViewById(R.id.knockView), "1243");
        assertTrue(texts(setting).contains("4 knocks"));
        save(setting);
        assertTrue(setting.isFinishing());
        assertEquals("{\"com.example.bravo\":\"1243\"}", stored());
        assertTrue(Utils.getAppsColor(context()).containsKey("com.example.bravo"));

        returnTo(select, setting);
        assertTrue(select.isFinishing());
        returnTo(list, select);
        assertTrue(texts(list).contains("Saved"));
        assertEquals(List.of("Bravo"), rows(list));
    }

    @Test
    public void saveRefusesShortAndUsedCodesAndLongPressClears() {
        store("alpha", "1234");
        Intent intent = new Intent(context(), AppSettingActivity.class).putExtra("info",
                context().getPackageManager().resolveActivity(
                        context().getPackageManager().getLaunchIntentForPackage("com.example.bravo"), 0));
        AppSettingActivity setting = Robolectric.buildActivity(AppSettingActivity.class, intent).setup().get();
        View pad = setting.findViewById(R.id.knockView);

        knock(pad, "123");
        save(setting);
        assertTrue(texts(setting).contains("Knock at least 4 times"));
        knock(pad, "4");
        save(setting);
        assertTrue(texts(setting).contains("This knock code is already used"));
        assertFalse(setting.isFinishing());

        pad.performLongClick();
        assertTrue(texts(setting).contains("0 knocks"));
        knock(pad, "4");
        assertTrue(texts(setting).contains("1 knocks"));
    }

    @Test
    public void editShowsTheStoredCountAndSavesANewCode() {
        store("alpha", "123412", "bravo", "2222");
        AppListActivity list = openList();
        tapRow(list, 0);
        AppEditActivity edit = next(list, AppEditActivity.class);
        assertTrue(texts(edit).contains("6 knocks"));

        knock(edit.findViewById(R.id.knockView), "4444");
        save(edit);
        assertTrue(edit.isFinishing());
        assertEquals("{\"com.example.alpha\":\"4444\",\"com.example.bravo\":\"2222\"}", stored());
    }

    @Test
    public void deleteFromTheEditScreenAndUndoPutsTheAppBack() {
        store("alpha", "1111", "bravo", "2222", "charlie", "3333");
        String before = stored();
        AppListActivity list = openList();
        tapRow(list, 1);
        AppEditActivity edit = next(list, AppEditActivity.class);
        shadowOf(edit).clickMenuItem(R.id.action_delete);
        returnTo(list, edit);
        assertEquals(List.of("Alpha", "Charlie"), rows(list));
        assertEquals("{\"com.example.alpha\":\"1111\",\"com.example.charlie\":\"3333\"}", stored());

        undo(list);
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), rows(list));
        assertEquals(before, stored());
    }

    private static void undo(Activity activity) {
        ArrayList<View> undo = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(undo, "Undo", View.FIND_VIEWS_WITH_TEXT);
        undo.get(0).performClick();
        idle();
    }

    @Test
    public void dragStoresTheNewOrderAndSwipeDeletes() {
        store("alpha", "1111", "bravo", "2222", "charlie", "3333");
        AppListActivity list = openList();
        RecyclerView recyclerView = (RecyclerView) list.findViewById(R.id.recyclerView);
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(recyclerView.getItemDecorationAt(0), "mCallback");

        callback.onMove(recyclerView, recyclerView.findViewHolderForAdapterPosition(0),
                recyclerView.findViewHolderForAdapterPosition(1));
        idle();
        assertEquals(List.of("Bravo", "Alpha", "Charlie"), rows(list));
        assertEquals("{\"com.example.bravo\":\"2222\",\"com.example.alpha\":\"1111\",\"com.example.charlie\":\"3333\"}",
                stored());

        callback.onSwiped(recyclerView.findViewHolderForAdapterPosition(2), ItemTouchHelper.END);
        idle();
        assertEquals(List.of("Bravo", "Alpha"), rows(list));
        assertEquals("{\"com.example.bravo\":\"2222\",\"com.example.alpha\":\"1111\"}", stored());
    }
}
