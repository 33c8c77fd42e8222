/*
 * Drives the launcher's add-apps screen under Robolectric by sending remote keys, then checks both
 * the names shown in the grid and the rows stored through the DAO. Helpers seed the DAO with added
 * apps and read the rows back as short names. Key presses go to the activity or to a dialog as
 * DOWN/UP pairs, and arrows the activity does not take move focus by focus search. Every test
 * starts with openAddApps, which starts the launcher and lets the apps load, then presses DOWN
 * from the media center tile. The tests cover the chooser, opening an added app, edit-mode moves,
 * stored-row matching and the chooser's slide arrows.
 */
package com.selnolia.cnc;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.greendao.dao.AddAppInfoDao;
import com.selnolia.cnc.bean.AddAppInfo;
import com.selnolia.cnc.bean.Shortcut;
import com.selnolia.cnc.bean.UserApp;
import com.selnolia.cnc.db.ShortcutDatabase;
import com.selnolia.cnc.db.UserDatabase;
import com.selnolia.cnc.dialog.AppInfoDialog;
import com.selnolia.cnc.main.CncApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.view.KeyEvent.*;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;

/** Jobs 11 and 12: the add-apps screen, its chooser, and reordering the added apps. */
@RunWith(RobolectricTestRunner.class)
public class AddAppsTest extends LauncherTestSupport {

    /**
     * Prefix of every test package; rows() strips it again, so a stored row compares as a short
     * name such as "beta".
     */
    private static final String P = "org.example.";
    /**
     * The move tests below show that a row of the grid holds six apps: DOWN from position 0 lands
     * on 6, and DOWN from 1 lands on 7.
     */
    private static final String[] EIGHT = {"A0", "A1", "A2", "A3", "A4", "A5", "A6", "A7"};

    private static AddAppInfoDao dao() {
        return CncApplication.instance.getDaoSession().getAddAppInfoDao();
    }

    /** Installs the apps and stores them as added earlier, in this order. */
    private static void added(String... names) {
        // Insertion order is grid order: added("beta", "alpha") is shown as beta, alpha at 652.
        for (String n : names) {
            installApp(P + n, n);
            // An empty shortcut name makes the row stand for the app itself.
            dao().insert(new AddAppInfo(null, P + n, "", true, "2020-01-01 00:00:00"));
        }
    }

    private List<String> rows() {
        List<String> pkgs = new ArrayList<>();
        // Rows come back in stored order, which is the saved grid order the edit-mode tests
        // compare against.
        for (AddAppInfo row : dao().loadAll()) pkgs.add(row.getPackageName().replace(P, ""));
        return pkgs;
    }

    private View focus() {
        return activity.getWindow().getDecorView().findFocus();
    }

    private Fragment addApps() {
        // Null until the activity has added the fragment, so every helper below needs openAddApps
        // first.
        return activity.getFragmentManager().findFragmentByTag("ADDAPPS");
    }

    private RecyclerView grid() {
        return addApps().getView().findViewById(R.id.add_apps);
    }

    private View item(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // only visible items can be read this way.
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = list.findViewHolderForAdapterPosition(i).itemView;
            // Reads each item's name label, including the trailing "Add apps" tile.
            names.add(((TextView) v.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static List<String> list(String... names) {
        return new ArrayList<>(Arrays.asList(names));
    }

    /** A remote key as the window hands it on: to the activity, then an unused arrow moves focus. */
    private void key(int code) {
        // Only the DOWN event's result decides whether the arrow still moves focus.
        boolean taken = activity.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(ACTION_UP, code));
        // Keys other than the four arrows map to 0, so they get no focus fallback.
        int dir = code == KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        if (!taken && dir != 0) focus().focusSearch(dir).requestFocus(dir);
        settle();
    }

    private void longPressOk() {
        activity.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_DPAD_CENTER));
        // Holds OK past the long-press timeout, with 100 ms to spare, so the long press fires
        // before the UP.
        advance(ViewConfiguration.getLongPressTimeout() + 100);
        activity.dispatchKeyEvent(new KeyEvent(ACTION_UP, KEYCODE_DPAD_CENTER));
        settle();
    }

    private static void key(Dialog dialog, int code) {
        // Goes straight to the dialog, with no focus-search fallback, so arrows inside a dialog
        // only do what the dialog handles.
        dialog.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, code));
        dialog.dispatchKeyEvent(new KeyEvent(ACTION_UP, code));
        settle();
    }

    /** From home, once the apps have loaded, DOWN to the arrow opens the add-apps screen. */
    private void openAddApps() {
        startLauncher();
        advance(1000);
        // DOWN must start from this tile to reach the arrow that opens the screen.
        activity.findViewById(R.id.media_center_layout).requestFocus();
        key(KEYCODE_DPAD_DOWN);
        // Lets the screen change finish before isShown is checked.
        advance(600);
        settle();
        assertTrue(addApps().getView().isShown());
    }

    private int arrow(int position, int id) {
        return item(position).findViewById(id).getVisibility();
    }

    @Test
    public void addTileOpensTheChooserWhereOkAddsOrRemovesAnApp() {
        // Nothing is stored as added yet, so the grid holds only the "Add apps" tile.
        installApp(P + "alpha", "Alpha");
        installApp(P + "beta", "Beta");
        installApp(P + "gamma", "Gamma");
        openAddApps();
        assertEquals(list("Add apps"), names(grid()));
        key(KEYCODE_DPAD_CENTER);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        assertTrue(addApps().getView().isShown());
        RecyclerView apps = chooser.findViewById(R.id.chooseAppList);
        // Three apps fit, so there is no arrow for sliding right.
        assertEquals(INVISIBLE, chooser.findViewById(R.id.slideRight).getVisibility());
        // Two rows filled column by column: the second app sits under the first.
        assertEquals(apps.getChildAt(0).getLeft(), apps.getChildAt(1).getLeft());
        assertTrue(apps.getChildAt(1).getTop() > apps.getChildAt(0).getTop());
        assertTrue(apps.getChildAt(0).isFocused());
        // OK on the focused first app adds alpha; then gamma and beta are added, so rows keep the
        // order of adding (alpha, gamma, beta), not the chooser's order.
        key(chooser, KEYCODE_DPAD_CENTER);
        for (int i : new int[]{2, 1}) {
            apps.getChildAt(i).requestFocus();
            key(chooser, KEYCODE_DPAD_CENTER);
        }
        assertEquals(list("alpha", "gamma", "beta"), rows());
        // addTime is stored as a "yyyy-MM-dd HH:mm:ss" shaped string.
        assertTrue(dao().loadAll().get(0).getAddTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(list("Alpha", "Gamma", "Beta", "Add apps"), names(grid()));
        assertEquals(VISIBLE, apps.getChildAt(2).findViewById(R.id.hasAdd).getVisibility());

        // OK on an app that is already added removes it and clears its mark.
        apps.getChildAt(2).requestFocus();
        key(chooser, KEYCODE_DPAD_CENTER);
        assertEquals(list("alpha", "beta"), rows());
        assertEquals(list("Alpha", "Beta", "Add apps"), names(grid()));
        assertEquals(GONE, apps.getChildAt(2).findViewById(R.id.hasAdd).getVisibility());

        key(chooser, KEYCODE_BACK);
        assertFalse(chooser.isShowing());
        // After gamma goes, the "Add apps" tile is position 2, and focus returns there when the
        // chooser closes.
        assertEquals(item(2), focus());
    }

    @Test
    public void okOpensAnAddedAppMenuShowsItsInfoAndUpReturnsHome() {
        added("beta", "alpha");
        openAddApps();
        assertEquals(list("beta", "alpha", "Add apps"), names(grid()));
        assertEquals(item(0), focus());
        key(KEYCODE_DPAD_CENTER);
        // The launch intent targets the focused first app's .Main activity.
        assertEquals(P + "beta/.Main", nextStarted().getComponent().flattenToShortString());
        key(KEYCODE_MENU);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof AppInfoDialog && info.isShowing());
        assertEquals("beta", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        info.dismiss();
        // UP from the first row leaves the screen; the 600 ms lets the switch back to the home
        // fragment finish.
        key(KEYCODE_DPAD_UP);
        advance(600);
        assertTrue(addApps().isHidden());
        assertFalse(activity.getFragmentManager().findFragmentByTag("HOME").isHidden());
    }

    @Test
    public void longPressMovesAnAppAndLeavingEditModeSavesTheOrder() {
        added(EIGHT);
        openAddApps();
        // Long press puts item 0 in edit mode; position 0 shows only the right and down arrows,
        // since left and up have nowhere to go.
        longPressOk();
        assertEquals(INVISIBLE, arrow(0, R.id.leftMove));
        assertEquals(VISIBLE, arrow(0, R.id.rightMove));
        assertEquals(INVISIBLE, arrow(0, R.id.upMove));
        assertEquals(VISIBLE, arrow(0, R.id.downMove));
        assertEquals(GONE, activity.findViewById(R.id.add_app_hint_1).getVisibility());
        assertEquals(VISIBLE, activity.findViewById(R.id.add_app_hint_2).getVisibility());
        // RIGHT moves A0 from 0 to 1, then DOWN moves it a row of six, from 1 to 7; focus follows
        // it.
        key(KEYCODE_DPAD_RIGHT);
        key(KEYCODE_DPAD_DOWN);
        List<String> moved = list("A1", "A2", "A3", "A4", "A5", "A6", "A7", "A0", "Add apps");
        assertEquals(moved, names(grid()));
        assertEquals(item(7), focus());

        // BACK ends edit mode and saves the order, so the stored rows equal the first eight names.
        key(KEYCODE_BACK);
        assertEquals(GONE, activity.findViewById(R.id.add_app_hint_2).getVisibility());
        assertEquals(INVISIBLE, arrow(7, R.id.leftMove));
        assertEquals(moved.subList(0, 8), rows());
        assertTrue(addApps().getView().isShown());
        // A restart reads the saved order, so the grid is the same after reopening.
        stopLauncher();
        openAddApps();
        assertEquals(moved, names(grid()));
    }

    @Test
    public void movesGoByOneOrByARowAndStopAtTheGridEdges() throws InterruptedException {
        added(EIGHT);
        openAddApps();
        // Each stop is followed by BACK, which saves the list and ends edit mode where the app stands.
        longPressOk();
        // LEFT and UP at position 0 have no target, so the order stays unchanged.
        key(KEYCODE_DPAD_LEFT);
        key(KEYCODE_DPAD_UP);
        key(KEYCODE_BACK);
        assertEquals(INVISIBLE, arrow(0, R.id.rightMove));
        assertEquals(list(EIGHT), rows());
        longPressOk();
        // The first DOWN moves A0 from 0 to 6; the second would reach 12, past the last app, so it
        // stops.
        key(KEYCODE_DPAD_DOWN);
        key(KEYCODE_DPAD_DOWN);
        key(KEYCODE_BACK);
        assertEquals(list("A1", "A2", "A3", "A4", "A5", "A6", "A0", "A7"), rows());
        assertEquals(item(6), focus());
        longPressOk();
        // RIGHT moves A0 from 6 to 7; the second RIGHT stops because 7 is the last app and the
        // "Add apps" tile is not a target.
        key(KEYCODE_DPAD_RIGHT);
        key(KEYCODE_DPAD_RIGHT);
        key(KEYCODE_BACK);
        assertEquals(list("A1", "A2", "A3", "A4", "A5", "A6", "A7", "A0"), rows());
        assertEquals(INVISIBLE, arrow(7, R.id.leftMove));
        // The arrow buttons move the same way (a click within 1 s of the last is ignored), and OK
        // ends edit mode without opening the app.
        longPressOk();
        // Real time, not scheduler time, so more than one second passes between the arrow clicks.
        Thread.sleep(1001);
        // Up from 7 moves A0 a row of six back, to 1; left from 1 then moves it to 0, restoring
        // the first order.
        item(7).findViewById(R.id.upMove).performClick();
        settle();
        Thread.sleep(1001);
        item(1).findViewById(R.id.leftMove).performClick();
        settle();
        key(KEYCODE_DPAD_CENTER);
        // OK in edit mode starts nothing.
        assertNull(nextStarted());
        assertEquals(list(EIGHT), rows());
        assertEquals(INVISIBLE, arrow(0, R.id.rightMove));
    }

    private void shortcut(String name, String pkg) {
        UserApp user = new UserApp(name);
        user.setPackageName(pkg);
        // The shortcut's intent points at the package's .Main activity.
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(pkg, pkg + ".Main"));
        ShortcutDatabase.helper(app()).insert(new Shortcut(user, name, intent, false));
        UserDatabase.helper(app()).insert(user);
    }

    private static void row(String pkg, String shortcutName) {
        // addTime is not checked here, so any text will do.
        dao().insert(new AddAppInfo(null, pkg, shortcutName, true, "t"));
    }

    @Test
    public void storedRowsMatchByPackageAndShortcutNameAndFileExplorerDuplicatesGo() {
        for (String n : new String[]{"alpha", "beta", "gamma"}) installApp(P + n, n);
        installApp("com.selnolia.fileexplorer", "Files");
        shortcut("Clip", P + "beta");
        shortcut("Note", P + "alpha");
        // "" and null stand for the app itself, a name for that shortcut of the package.
        row(P + "beta", "");
        // Expected: beta and alpha as apps, Clip because beta has that shortcut, and the
        // file-explorer package once. The gamma Clip row has no such shortcut and the gone package
        // is not installed, so neither is shown. Note is a shortcut but was never added, so it is
        // absent.
        row(P + "alpha", null);
        row(P + "beta", "Clip");
        row(P + "gamma", "Clip");
        row(P + "gone", "");
        for (int i = 0; i < 3; i++) row("com.selnolia.fileexplorer", null);
        openAddApps();
        assertEquals(list("beta", "alpha", "Clip", "Files", "Add apps"), names(grid()));
        // Of the three file-explorer rows only one stays stored.
        assertEquals(1, dao().queryBuilder()
                .where(AddAppInfoDao.Properties.PackageName.eq("com.selnolia.fileexplorer")).count());
    }

    @Test
    public void chooserSlideArrowsShowWhileMoreLiesThatWay() {
        // Sixteen apps overflow the chooser, so the right slide arrow shows from the start.
        for (int i = 0; i < 16; i++) installApp(P + "app" + i, "App " + i);
        openAddApps();
        key(KEYCODE_DPAD_CENTER);
        Dialog chooser = ShadowDialog.getLatestDialog();
        RecyclerView apps = chooser.findViewById(R.id.chooseAppList);
        View left = chooser.findViewById(R.id.slideLeft);
        View right = chooser.findViewById(R.id.slideRight);
        assertEquals(INVISIBLE, left.getVisibility());
        assertEquals(VISIBLE, right.getVisibility());
        apps.smoothScrollToPosition(15);
        // 3000 ms lets the smooth scroll finish before the arrows are checked; at the last app
        // only the left arrow is shown.
        advance(3000);
        assertEquals(VISIBLE, left.getVisibility());
        assertEquals(INVISIBLE, right.getVisibility());
        apps.smoothScrollToPosition(0);
        advance(3000);
        assertEquals(INVISIBLE, left.getVisibility());
        assertEquals(VISIBLE, right.getVisibility());
    }
}
