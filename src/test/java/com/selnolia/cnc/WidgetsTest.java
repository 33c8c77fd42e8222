package com.selnolia.cnc;

import android.content.Intent;
import android.graphics.*;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.*;

import com.selnolia.cnc.dialog.AppListDialog;
import com.selnolia.cnc.view.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

import static org.junit.Assert.*;

/** Job 18: BreathView, TestClock and AppListDialog as a caller creates and uses them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest extends LauncherTestSupport {

    private final Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

    /** BreathView times its frames with System.currentTimeMillis, the real clock, so the test waits. */
    private float alphaAfter(BreathView view, long millis) throws InterruptedException {
        Thread.sleep(millis);
        view.draw(canvas);
        return view.getAlpha();
    }

    @Test
    public void breathViewFadesInBreathesAndFadesOut() throws InterruptedException {
        BreathView view = new BreathView(app());
        alphaAfter(view, 0); // idle: draws nothing, loads the drawing code
        view.setBreath(true);
        assertTrue(alphaAfter(view, 0) < 0.5f); // fades in over 1800 ms
        assertEquals(1f, alphaAfter(view, 1850), 0f);
        view.setBreath(true); // already breathing: ignored, no new fade-in
        float alpha = alphaAfter(view, 600); // dims over 2400 ms
        assertTrue(alpha > 0.36f && alpha < 1f);
        assertEquals(0.36f, alphaAfter(view, 1850), 0f);
        alpha = alphaAfter(view, 300); // brightens over 1800 ms
        assertTrue(alpha > 0.36f && alpha < 1f);
        view.setBreath(false);
        assertEquals(0f, alphaAfter(view, 320), 0f);
    }

    @Test
    public void testClockShowsTheTimeInItsZoneAndFormat() {
        SystemClock.setCurrentTimeMillis(1714532645000L); // the device's clock: 2024-05-01 03:04:05 UTC
        startLauncher();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.format12Hour, "HH:mm").addAttribute(android.R.attr.format24Hour, "HH:mm")
                .addAttribute(android.R.attr.timeZone, "Asia/Tokyo").build();
        TestClock clock = new TestClock(activity, attrs);
        activity.addContentView(clock, new ViewGroup.LayoutParams(200, 60));
        settle();
        // TextClock ticks while its window is shown, which Robolectric never reports; the device's
        // time-zone broadcast makes it read the time as well.
        app().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "UTC"));
        settle();
        assertEquals("12:04", clock.getText().toString());
    }

    @Test
    public void appListDialogShowsAppsInThreeColumnsAndHandsBackTheChoice() {
        for (String name : new String[] {"Alpha", "Beta", "Delta", "Gamma"}) {
            installApp("org.example." + name.toLowerCase(), name);
        }
        startLauncher();
        AppListDialog dialog = new AppListDialog(activity);
        final List<Object> chosen = new ArrayList<>();
        dialog.setmAppSelectListener(4, (index, entry) -> chosen.addAll(Arrays.asList(index, entry.getPackageName())));
        dialog.show();
        settle();
        RecyclerView list = dialog.findViewById(R.id.apps_list);
        assertEquals(4, list.getChildCount());
        View first = list.getChildAt(0), third = list.getChildAt(2), fourth = list.getChildAt(3);
        assertEquals(Arrays.asList(first.getTop(), first.getLeft()), Arrays.asList(third.getTop(), fourth.getLeft()));
        assertTrue(third.getLeft() > first.getLeft() && fourth.getTop() > first.getTop());
        // MENU closes it without a choice.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(dialog.isShowing());
        assertTrue(chosen.isEmpty());

        dialog.show();
        settle();
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList(4, "org.example.beta"), chosen);
        assertFalse(dialog.isShowing());
    }
}
