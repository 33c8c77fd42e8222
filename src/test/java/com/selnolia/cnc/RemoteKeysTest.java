/*
 * Drives the launcher as a remote control would, with key-down events, clicks, focus changes and
 * home-key broadcasts, and checks which fragment is shown and which activity gets started. Each
 * step is followed by advance or settle, so delayed screen switches and timers on the main thread
 * fire before the asserts read the result. started() consumes the next queued start from the
 * shadow application, so the order of the asserts matters. The edit-mode test registers this class
 * on EventBus to record move events, and clearBox resets the property, the static flag and the
 * registration after every test.
 */
package com.selnolia.cnc;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.selnolia.cnc.adapter.AddAppsAdapter;
import com.selnolia.cnc.bean.AddAppInfo;
import com.selnolia.cnc.event.AnyEventType;
import com.selnolia.cnc.main.CncActivity;
import com.selnolia.cnc.main.CncApplication;
import com.selnolia.cnc.main.DPFouceActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;

/** Jobs 16 and 17: remote keys, screen switches, the setup wizard and the small LED box. */
@RunWith(RobolectricTestRunner.class)
public class RemoteKeysTest extends LauncherTestSupport {

    /**
     * Event messages ending in "Move", each followed by a space, appended by onEvent and compared
     * as a whole string, so the trailing space is part of the expected value.
     */
    private String moves = "";

    @After
    public void clearBox() {
        // The property is process-wide, so it is cleared here to keep the small-LED layout out of
        // later tests in the same JVM.
        System.clearProperty("selnolia.box.smallLED");
        // Set back to true after every test, whatever a test did to it.
        CncActivity.isBackTestActivity = true;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(AnyEventType event) {
        // Only messages ending in "Move" are kept, so other bus traffic during the test leaves
        // moves unchanged.
        if (event.getMessage().endsWith("Move")) moves += event.getMessage() + " ";
    }

    private boolean press(int key) {
        // Only a down event is sent; the returned flag is whether the activity consumed the key,
        // which several asserts check.
        return activity.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, key));
    }

    private View view(String tag, int id) {
        View root = activity.getFragmentManager().findFragmentByTag(tag).getView();
        // An id of 0 selects the fragment's root view, which shown() uses to ask whether the whole
        // screen is visible.
        return id == 0 ? root : root.findViewById(id);
    }

    private boolean shown(String tag) {
        return view(tag, 0).isShown();
    }

    private String started() {
        // Consumes one queued start; if nothing was started, nextStarted() returns null and this
        // fails with a NullPointerException.
        return nextStarted().getComponent().getClassName();
    }

    private void homeKey() {
        // The same broadcast the system sends for the home key; settle lets the receiver run, and
        // the 500 ms advance lets the switch back to HOME finish.
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        settle();
        advance(500);
    }

    @Test
    public void backAndHomeReturnHomeAndKeysWaitForTheSwitch() {
        installApp("com.selnolia.setupwizard", "Setup");
        startLauncher();
        advance(300);
        assertEquals("com.selnolia.setupwizard.Main", started());
        // Back on the home screen is consumed (true) instead of being passed on to Android.
        assertTrue(press(KEYCODE_BACK));
        view("HOME", R.id.apps_layout).performClick();
        // This back comes right after the click, before the 500 ms switch has finished, and APPS
        // is still shown afterwards, so the key was not applied mid-switch.
        press(KEYCODE_BACK);
        advance(500);
        assertTrue(shown("APPS"));
        press(KEYCODE_BACK);
        advance(500);
        assertTrue(shown("HOME") && !shown("APPS"));
        view("HOME", R.id.arrowDown).performClick();
        advance(500);
        press(KEYCODE_BACK);
        advance(500);
        assertTrue(shown("HOME") && !shown("ADDAPPS"));
        // The shade over the home screen is fully transparent again once ADDAPPS is closed.
        assertEquals(0f, activity.findViewById(R.id.shade).getAlpha(), 0f);

        view("HOME", R.id.apps_layout).performClick();
        advance(500);
        view("APPS", R.id.bt_menu).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        assertTrue(sort.isShowing());
        // The home key both dismisses the open sort dialog and returns to HOME.
        homeKey();
        assertTrue(!sort.isShowing() && shown("HOME"));
        // Focus alone on the down arrow, without a click, opens ADDAPPS once 500 ms pass.
        assertTrue(view("HOME", R.id.arrowDown).requestFocus());
        advance(500);
        assertTrue(shown("ADDAPPS"));
        homeKey();
        assertTrue(shown("HOME") && !shown("ADDAPPS"));
    }

    @Test
    public void digitsTwoFiveEightEightWithinFourSecondsOpenKeyInstallation() {
        startLauncher();
        // '.' waits 3.9 s, ':' 4 s; only 2, 5 and 8 are collected.
        String[] tries = {"2.5.8.8", "22588", "25:88", "23588"};
        // Traced: "23588" opens because 3 is not collected; "22588" does not, since the second 2
        // is collected and breaks the run; "25:88" fails on the 4 s gap.
        boolean[] opens = {true, false, false, true};
        for (int i = 0; i < tries.length; i++) {
            for (char c : tries[i].toCharArray()) {
                // Any other character is a digit key, e.g. '5' gives KEYCODE_0 + 5, which is
                // KEYCODE_5.
                if (c == '.' || c == ':') advance(c == '.' ? 3900 : 4000);
                else press(KEYCODE_0 + c - '0');
            }
            Intent opened = nextStarted();
            // The try string is the assert message, so a failure names the sequence that
            // misbehaved.
            assertEquals(tries[i], opens[i] ? "com.selnolia.key.installation.activity.DialogActivity" : null,
                    opened == null ? null : opened.getComponent().getClassName());
            // The 4 s pause, the same gap that breaks "25:88", keeps digits of one try from
            // counting toward the next.
            advance(4000);
        }
    }

    @Test
    public void dpadStopsAtTheGridEdgesInEditModeAndBackEndsIt() {
        for (String pkg : new String[]{"org.example.alpha", "org.example.beta"}) {
            installApp(pkg, pkg);
            // Two rows in the add-apps table give the ADDAPPS grid exactly two tiles, at positions
            // 0 and 1.
            CncApplication.instance.getDaoSession().getAddAppInfoDao().insert(new AddAppInfo(null, pkg, "", true, "1"));
        }
        startLauncher();
        advance(300);
        // Registered only after the start, so moves holds just what this test's keys cause.
        EventBus.getDefault().register(this);
        view("HOME", R.id.arrowDown).performClick();
        advance(500);
        RecyclerView grid = (RecyclerView) view("ADDAPPS", R.id.add_apps);
        assertTrue(grid.findViewHolderForAdapterPosition(0).itemView.isFocused());
        // The long click puts the grid into edit mode, as the test name says.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        advance(100);
        for (int key : new int[]{KEYCODE_DPAD_LEFT, KEYCODE_DPAD_UP, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT}) {
            // All four keys are consumed in edit mode, yet none of them adds to moves; only the
            // right press after the 100 ms advance does.
            assertTrue(press(key));
        }
        advance(100);
        press(KEYCODE_DPAD_RIGHT);
        assertEquals("rightMove ", moves);
        // After that single right move, alpha sits at position 1, so the two tiles have swapped.
        assertEquals("org.example.alpha", ((AddAppsAdapter) grid.getAdapter()).getItem(1).getPackageName());
        press(KEYCODE_BACK);
        advance(500);
        assertTrue(shown("ADDAPPS"));
        // Back has ended edit mode: left on the first tile is no longer consumed.
        assertFalse(press(KEYCODE_DPAD_LEFT));
    }

    @Test
    public void smallLedBoxHasItsOwnStartLayoutAndFocusBounce() {
        System.setProperty("selnolia.box.smallLED", "true");
        installApp("com.selnolia.setupwizard", "Setup");
        installApp("com.teamsmart.videomanager.tv", "Music");
        // Taken before the start so the next advance lands 1 ms short of 2 s after it, e.g.
        // created 1000 and uptime 1050 after the start gives advance(1949), reaching 2999.
        long created = SystemClock.uptimeMillis();
        startLauncher();
        assertEquals("com.selnolia.presentation.MainActivity", started());
        advance(created + 1999 - SystemClock.uptimeMillis());
        assertNull(nextStarted());
        assertTrue(activity.findViewById(R.id.init_view).isShown());
        // One more millisecond reaches the 2 s mark, and only now is the wizard started.
        advance(1);
        assertEquals("com.selnolia.setupwizard.Main", started());
        advance(1000);
        assertFalse(activity.findViewById(R.id.init_view).isShown());
        View music = view("HOME", R.id.music_layout);
        // In the small-LED layout the music tile's layout height is 80 px.
        assertEquals(80, music.getLayoutParams().height);
        music.performClick();
        assertEquals("com.teamsmart.videomanager.tv.Main", started());

        // Each resume starts DPFouceActivity, except the one right after an instance has been
        // created; the following resume starts it again.
        controller.pause().resume();
        assertEquals(DPFouceActivity.class.getName(), started());
        Robolectric.buildActivity(DPFouceActivity.class).create();
        controller.pause().resume();
        assertNull(nextStarted());
        controller.pause().resume();
        assertEquals(DPFouceActivity.class.getName(), started());
        // Lets remaining posted work run before teardown destroys the launcher.
        settle();
    }
}
