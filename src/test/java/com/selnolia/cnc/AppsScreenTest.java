/*
 * Drives the apps screen through the launcher activity, checking what the user sees and what is
 * saved. It checks the grid's entries and order, the hint's timing, D-pad and OK opening an app
 * and counting the use, and back returning home. It also covers the sort dialog writing the "sort"
 * config and re-sorting, the choice and counts surviving a restart, and the boot app starting four
 * seconds after load. Time moves only through advance and settle, so each delay is stepped
 * explicitly.
 */
package com.selnolia.cnc;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.selnolia.cnc.main.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.*;

/** Jobs 7, 8 and 10: the apps screen, its sort dialog and the boot app. */
@RunWith(RobolectricTestRunner.class)
public class AppsScreenTest extends AppsTestSupport {

    @Test
    public void appsScreenShowsEntriesOpensOnOkAndReturnsHome() {
        installApp("org.example.beta", "Beta");
        installApp("org.example.alpha", "Alpha");
        installApp("com.selnolia.weather", "Weather");
        installApp("com.android.settings", "Settings");
        saveShortcut("Zeta link", "org.example.beta");
        startLauncher();
        long shown = SystemClock.uptimeMillis();
        RecyclerView grid = openApps();
        // The grid lays out six columns.
        assertEquals(6, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Settings is installed but not listed, and the saved shortcut sorts after the apps: four
        // entries in label order.
        assertEquals(Arrays.asList("Alpha", "Beta", "Weather", "Zeta link"), names(grid));
        // The fourth tile is the shortcut and shows the shortcut marker.
        assertEquals(View.VISIBLE, grid.getChildAt(3).findViewById(R.id.shortcut).getVisibility());

        // The hint stays 8 s, then fades out; no boot app is set, so nothing opened meanwhile.
        View hint = activity.findViewById(R.id.home_app_hint);
        // Timed from when the screen opened: at 7.9 s the hint is still fully opaque.
        advance(shown + 7900 - SystemClock.uptimeMillis());
        assertEquals(1f, hint.getAlpha(), 0f);
        // By 11.4 s the fade has ended and the hint is gone.
        advance(3500);
        assertEquals(View.GONE, hint.getVisibility());
        assertNull(nextStarted());

        assertTrue(grid.getChildAt(0).isFocused());
        dpad(View.FOCUS_RIGHT);
        assertTrue(grid.getChildAt(1).isFocused());
        // Focus is on Beta, so OK starts its main activity and bumps its user row's use count to
        // 1.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(main("org.example.beta"), nextStarted().getComponent());
        assertEquals(1, userRow("org.example.beta").getTimes());
        // The third tile, Weather, shows the private icon as its background.
        assertSame(activity.getDrawable(R.mipmap.pi_weather).getConstantState(),
                grid.getChildAt(2).findViewById(R.id.icon).getBackground().getConstantState());

        // Back and the on-screen back button each hide the apps fragment once the 600 ms switch
        // has run.
        press(KeyEvent.KEYCODE_BACK);
        advance(600);
        assertTrue(activity.getFragmentManager().findFragmentByTag("APPS").isHidden());
        openApps();
        activity.findViewById(R.id.back_btn).performClick();
        advance(600);
        assertTrue(activity.getFragmentManager().findFragmentByTag("APPS").isHidden());
    }

    @Test
    public void sortDialogReordersGridSavesChoiceAndKeepsIt() {
        installApp("org.example.alpha", "Alpha");
        installApp("org.example.beta", "Beta");
        installApp("org.example.gamma", "Gamma");
        RecyclerView grid = openApps();
        activity.findViewById(R.id.bt_menu).requestFocus();
        press(KeyEvent.KEYCODE_MENU);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Z-A reverses the order and saves sort code 1 in the config.
        dialog.findViewById(R.id.bt_z_a).performClick();
        settle();
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), names(grid));
        assertEquals(1, config().getInt("sort", -1));
        dialog.findViewById(R.id.bt_a_z).performClick();
        settle();
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), names(grid));
        // MENU inside the open dialog closes it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(dialog.isShowing());

        // Clicking Beta gives it one use, so by use it leads, and the tie at zero keeps Alpha
        // before Gamma.
        grid.getChildAt(1).performClick();
        settle();
        activity.findViewById(R.id.bt_menu).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_frequency).performClick();
        settle();
        assertEquals(Arrays.asList("Beta", "Alpha", "Gamma"), names(grid));
        // The sort in use again: nothing is sorted, though Gamma is now used most.
        grid.getChildAt(2).performClick();
        settle();
        grid.getChildAt(2).performClick();
        dialog.findViewById(R.id.bt_frequency).performClick();
        settle();
        assertEquals(Arrays.asList("Beta", "Alpha", "Gamma"), names(grid));

        // The next start reads the choice and the saved use counts.
        stopLauncher();
        // The static sort is reset before the app's onCreate runs again, so the 2 read back must
        // come from the config.
        AppConfig.sSort = 0;
        app().onCreate();
        assertEquals(2, AppConfig.sSort);
        // Clearing the activity makes openApps start a fresh launcher. Its order follows the saved
        // counts: Gamma 2, Beta 1, Alpha 0.
        activity = null;
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), names(openApps()));
    }

    @Test
    public void bootAppOpensFourSecondsAfterAppsLoad() {
        installApp("org.example.alpha", "Alpha");
        installApp("org.example.beta", "Beta");
        // The boot app is unlocked, so the delay alone holds it back.
        saveBootApp("org.example.beta", false);
        startLauncher();
        // Nothing starts with the launcher; the boot app starts once 4.1 s have passed.
        assertNull(nextStarted());
        advance(4100);
        assertEquals(main("org.example.beta"), nextStarted().getComponent());
    }
}
