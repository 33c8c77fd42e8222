/*
 * Checks the rules the apps screen rests on, outside the screen itself. These are the comparator
 * CompareTool returns for each sort code, that a locked boot app and a dead shortcut open nothing,
 * and which icon Utils.loadAppIcon picks for the launcher's own app, another installed app, a
 * shortcut to an installed app and a bare shortcut. The entry and sorted helpers build Shortcut
 * entries with set use counts and reduce a sort to its list of labels.
 */
package com.selnolia.cnc;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;

import com.selnolia.cnc.bean.AppEntry;
import com.selnolia.cnc.bean.AppInfo;
import com.selnolia.cnc.bean.IconResult;
import com.selnolia.cnc.bean.Shortcut;
import com.selnolia.cnc.bean.UserApp;
import com.selnolia.cnc.main.AppManager;
import com.selnolia.cnc.tool.AsyncSaveIconRunn;
import com.selnolia.cnc.tool.CompareTool;
import com.selnolia.cnc.tool.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/** The rules the apps screen rests on: the sort orders, the lock check and the icon choice. */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest extends AppsTestSupport {

    /**
     * The name is used as both the user row's name and the label; the Intent is empty, so the
     * entry carries no package.
     */
    private static Shortcut entry(String name, int times) {
        Shortcut shortcut = new Shortcut(new UserApp(name), name, new Intent(), false);
        shortcut.setTimes(times);
        return shortcut;
    }

    /**
     * Sorts a copy, so one array can be reused for each sort code, and returns the labels so whole
     * orders compare as string lists.
     */
    private static List<String> sorted(int sort, AppEntry... entries) {
        List<AppEntry> list = new ArrayList<>(Arrays.asList(entries));
        Collections.sort(list, CompareTool.getComparator(sort, null));
        List<String> names = new ArrayList<>();
        for (AppEntry entry : list) names.add(entry.getName(null).toString());
        return names;
    }

    @Test
    public void compareToolSortsByLabelEitherWayOrByUse() {
        // Sort 0 ignores case (apple, Banana, cherry) and sort 1 reverses it. Sort 2 puts Banana's
        // 3 uses first, then the tie of 1 in label order.
        AppEntry[] entries = {entry("cherry", 1), entry("Banana", 3), entry("apple", 1)};
        assertEquals(Arrays.asList("apple", "Banana", "cherry"), sorted(0, entries));
        assertEquals(Arrays.asList("cherry", "Banana", "apple"), sorted(1, entries));
        assertEquals(Arrays.asList("Banana", "apple", "cherry"), sorted(2, entries));
    }

    @Test
    public void lockedEntriesStayShutAndDeadShortcutsWarn() {
        installApp("org.example.alpha", "Alpha");
        saveBootApp("org.example.alpha", true);
        saveShortcut("Dead", "org.example.gone");
        RecyclerView grid = openApps();
        // Past the 4 s boot delay, the locked boot app still has not started.
        advance(4100);
        assertNull(nextStarted());
        // Alpha sorts before Dead, so the first tile is the locked app: a click starts nothing.
        grid.getChildAt(0).performClick();
        assertNull(nextStarted());
        // The shortcut points at a package that is not installed: nothing starts and the
        // invalid-shortcut toast shows.
        grid.getChildAt(1).performClick();
        assertNull(nextStarted());
        assertEquals(app().getString(R.string.shortcut_invalid), ShadowToast.getTextOfLatestToast());
        // A blocked open adds no use to the entry's count.
        assertEquals(0, AppManager.getInstance(activity).getAppEntries().get(0).getTimes());
    }

    @Test
    public void iconIsPrivateOwnBadgedOrPlainShortcut() {
        installApp("com.selnolia.weather", "Weather");
        installApp("org.example.alpha", "Alpha");
        // Saves on the calling thread, so the badged icon's file exists by the time it is checked.
        AsyncSaveIconRunn save = (bitmap, file) -> new Utils.BitmapSaveRunn(bitmap, file).run();
        for (ResolveInfo info : Utils.getResolveInfo(app())) {
            IconResult icon = Utils.loadAppIcon(app(), new AppInfo(info), save);
            // Only the launcher's own weather package gets the private icon from resources.
            boolean own = info.activityInfo.packageName.equals("com.selnolia.weather");
            assertEquals(own, icon.isPriv());
            assertEquals(own, app().getDrawable(R.mipmap.pi_weather).getConstantState()
                    == icon.getIcon().getConstantState());
        }
        UserApp user = new UserApp("Web");
        user.setPackageName("org.example.alpha");
        IconResult badged = Utils.loadAppIcon(app(), new Shortcut(user, "Web", new Intent(), false), save);
        // The badged icon is 60 dp wide, converted to pixels with the display density.
        int size = (int) (60 * app().getResources().getDisplayMetrics().density);
        assertEquals(size, ((BitmapDrawable) badged.getIcon()).getBitmap().getWidth());
        // The badged bitmap is stored in the app's "icon" directory under "shortcut:" plus the
        // label.
        assertTrue(new File(app().getDir("icon", 0), "shortcut:Web").exists());
        // A shortcut with no package falls back to the plain shortcut icon.
        IconResult plain = Utils.loadAppIcon(app(), entry("Plain", 0), save);
        assertSame(app().getDrawable(R.mipmap.ic_shortcut).getConstantState(),
                plain.getIcon().getConstantState());
    }
}
