/*
 * Checks the app list and the screens around it from the user's side. They cover loading the
 * stored apps in order, searching and picking a new app, knocking and saving, refusing short and
 * reused codes, and editing a stored code. They also cover deleting with undo, dragging and
 * swiping. Three apps, alpha, bravo and charlie, are installed before each test, and the stored
 * map is read back as a string to check both codes and order.
 */
package xyz.dranerex.knockapplauncher.apps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static xyz.dranerex.knockapplauncher.Screens.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;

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
        // Background work runs inline, so the stored apps load without waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        install("Alpha");
        install("Bravo");
        install("Charlie");
    }

    /**
     * The map's string form shows both codes and order, for example {bravo=1243}.
     */
    private static String stored() {
        return Utils.getApps(context()).toString();
    }

    private static AppListActivity openList() {
        MainActivity main = start();
        clickPreference(main, "Apps");
        return next(main, AppListActivity.class);
    }

    private static List<String> rows(Activity activity) {
        return texts(activity.findViewById(R.id.recyclerView));
    }

    private static RecyclerView.ViewHolder row(Activity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position);
    }

    private static void click(Activity activity, int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        idle();
    }

    @Test
    public void listShowsTheSpinnerThenStoredAppsInStoredOrder() {
        // Stored with charlie first, so the rows must follow the stored order, not the install
        // order.
        store("charlie", "1234", "alpha", "4321");
        // Only created, so the spinner is still up and the list hidden.
        ActivityController<AppListActivity> controller = Robolectric.buildActivity(AppListActivity.class).create();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.recyclerView).getVisibility());

        AppListActivity list = controller.start().resume().visible().get();
        assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());
        assertEquals(List.of("Charlie", "Alpha"), rows(list));
    }

    @Test
    public void addPicksASearchedAppKnocksAndSaves() {
        AppListActivity list = openList();
        click(list, R.id.action_add);
        SelectAppsActivity select = next(list, SelectAppsActivity.class);
        ((EditText) select.findViewById(R.id.search)).setText("BRAV");
        idle();
        assertEquals(List.of("Bravo"), rows(select));

        row(select, 0).itemView.performClick();
        AppSettingActivity setting = next(select, AppSettingActivity.class);
        knock(setting.findViewById(R.id.knockView), "1243");
        assertTrue(texts(setting).contains("4 knocks"));
        click(setting, R.id.action_save);
        // Only the new app is stored, with its code and a color.
        assertEquals("{bravo=1243}", stored());
        assertTrue(Utils.getAppsColor(context()).containsKey("bravo"));

        // The setting screen's result goes to the select screen, which passes RESULT_OK on to the
        // list.
        returnTo(select, setting);
        returnTo(list, select);
        assertTrue(texts(list).contains("Saved"));
        assertEquals(List.of("Bravo"), rows(list));
    }

    @Test
    public void saveRefusesShortAndUsedCodesAndLongPressClears() {
        store("alpha", "1234");
        // The same "info" extra that SelectAppsActivity sends, here for bravo.
        Intent intent = new Intent().putExtra("info", context().getPackageManager().resolveActivity(
                context().getPackageManager().getLaunchIntentForPackage("bravo"), 0));
        AppSettingActivity setting = Robolectric.buildActivity(AppSettingActivity.class, intent).setup().get();
        View pad = setting.findViewById(R.id.knockView);

        knock(pad, "123");
        click(setting, R.id.action_save);
        assertTrue(texts(setting).contains("Knock at least 4 times"));
        // Knocks add up: 123 plus 4 is 1234, alpha's code, so the save is refused as used.
        knock(pad, "4");
        click(setting, R.id.action_save);
        assertTrue(texts(setting).contains("This knock code is already used"));
        assertFalse(setting.isFinishing());

        pad.performLongClick();
        // After the long press, the code starts again from one knock.
        knock(pad, "4");
        assertTrue(texts(setting).contains("1 knocks"));
    }

    @Test
    public void editShowsTheStoredCountAndSavesANewCode() {
        // Alpha's code has six knocks, so the edit screen shows 6.
        store("alpha", "123412", "bravo", "2222");
        AppListActivity list = openList();
        row(list, 0).itemView.performClick();
        AppEditActivity edit = next(list, AppEditActivity.class);
        assertTrue(texts(edit).contains("6 knocks"));

        knock(edit.findViewById(R.id.knockView), "4444");
        click(edit, R.id.action_save);
        assertTrue(edit.isFinishing());
        // Only alpha's code changes, and its place in the order stays.
        assertEquals("{alpha=4444, bravo=2222}", stored());
    }

    @Test
    public void deleteFromTheEditScreenAndUndoPutsTheAppBack() {
        store("alpha", "1111", "bravo", "2222", "charlie", "3333");
        AppListActivity list = openList();
        // Row 1 is Bravo.
        row(list, 1).itemView.performClick();
        AppEditActivity edit = next(list, AppEditActivity.class);
        click(edit, R.id.action_delete);
        returnTo(list, edit);
        assertEquals(List.of("Alpha", "Charlie"), rows(list));
        assertEquals("{alpha=1111, charlie=3333}", stored());

        ArrayList<View> undo = new ArrayList<>();
        list.getWindow().getDecorView().findViewsWithText(undo, "Undo", View.FIND_VIEWS_WITH_TEXT);
        undo.get(0).performClick();
        idle();
        // Undo puts Bravo back in its old middle place, in the rows and in storage.
        assertEquals(List.of("Alpha", "Bravo", "Charlie"), rows(list));
        assertEquals("{alpha=1111, bravo=2222, charlie=3333}", stored());
    }

    @Test
    public void dragStoresTheNewOrderAndSwipeDeletes() {
        store("alpha", "1111", "bravo", "2222", "charlie", "3333");
        AppListActivity list = openList();
        RecyclerView recyclerView = (RecyclerView) list.findViewById(R.id.recyclerView);
        // The ItemTouchHelper is the list's first item decoration, and its callback is read by
        // reflection to drive moves and swipes by hand.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(recyclerView.getItemDecorationAt(0), "mCallback");

        // Moving index 0 to 1 removes Alpha, leaving [Bravo, Charlie], then inserts it at 1.
        callback.onMove(recyclerView, row(list, 0), row(list, 1));
        idle();
        assertEquals(List.of("Bravo", "Alpha", "Charlie"), rows(list));
        assertEquals("{bravo=2222, alpha=1111, charlie=3333}", stored());

        // Row 2 is Charlie, so the swipe removes it.
        callback.onSwiped(row(list, 2), ItemTouchHelper.END);
        idle();
        assertEquals(List.of("Bravo", "Alpha"), rows(list));
        assertEquals("{bravo=2222, alpha=1111}", stored());
    }
}
