/*
 * Checks what the launcher keeps across a restart, which destroys the activity and starts it
 * again. In-memory changes such as lock and background colour are written by updateDatabase before
 * the restart, and launches and shortcuts are stored as they happen. After the restart the grid,
 * launch counts, favourites and shortcuts must come back as they were, user rows of apps
 * uninstalled in the meantime must be gone, and no row may be doubled.
 */
package com.selnolia.cnc.device;

import com.selnolia.cnc.bean.AppEntry;
import com.selnolia.cnc.bean.Shortcut;
import com.selnolia.cnc.db.ShortcutDatabase;
import com.selnolia.cnc.main.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the user's data and shortcuts are kept across starts, rows of vanished apps dropped. */
@RunWith(RobolectricTestRunner.class)
public class UserDataTest extends DeviceTestSupport {

    @Test
    public void userDataAndShortcutsSurviveARestart() {
        // The store package starts out as a favourite without any user action.
        installApp("com.android.vending", "Store");
        installApp("org.example.alpha", "Alpha");
        installApp("org.example.gone", "Gone");
        shadowOf(app()).grantPermissions("com.android.launcher.permission.INSTALL_SHORTCUT");
        start();
        assertTrue(entry("Store").isFavored());
        openFromGrid("Alpha");
        // Opening Gone gives it a user row that has to go once Gone is uninstalled.
        openFromGrid("Gone");
        entry("Alpha").setLock(true);
        entry("Alpha").getUser().setBackgroundColor(0xff112233);
        // Lock and colour live only in memory until this call writes them.
        AppManager.getInstance(activity).updateDatabase();
        send(ShortcutsTest.request(ShortcutsTest.INSTALL, "Mail", launchIntent("org.example.alpha"), true));
        // No broadcast is sent, so the launcher only finds Gone missing at the next start.
        uninstall("org.example.gone");

        restart();
        assertEquals(Arrays.asList("Alpha", "Mail", "Store"), grid());
        AppEntry alpha = entry("Alpha");
        assertTrue(alpha.getTimes() == 1 && alpha.isLock() && alpha.getUser().getBackgroundColor() == 0xff112233);
        assertTrue(entry("Store").isFavored());
        // Gone's row is among those dropped, so three remain.
        assertEquals(3, userRows().size());
        openFromGrid("Mail");
        assertEquals("org.example.alpha.Main", nextStarted().getComponent().getClassName());
    }

    @Test
    public void startPairsEachRowOnceMarksFavouritesOnceAndHidesWholePackages() {
        installApp("com.android.vending", "Store");
        // Two launcher activities of one package give two entries.
        installApp("org.example.beta", "org.example.beta.One", "One", 0);
        addActivity("org.example.beta", "org.example.beta.Two", "Two");
        // Both Settings activities stay hidden because the whole package is hidden.
        installApp("com.android.settings", "com.android.settings.A", "Settings A", 0);
        addActivity("com.android.settings", "com.android.settings.B", "Settings B");
        start();
        assertEquals(Arrays.asList("One", "Store", "Two"), grid());
        openFromGrid("Two");
        openFromGrid("Two");
        openFromGrid("One");
        // Un-favouring the store must stick: favourites are marked on the first start only.
        entry("Store").getUser().setFavorite(false);
        AppManager.getInstance(activity).updateDatabase();
        // A shortcut row whose user row was never written.
        ShortcutDatabase.helper(app()).insert(new Shortcut(-1, "Web", "#Intent;action=org.example.WEB;end", false));

        restart();
        assertEquals(Arrays.asList("One", "Store", "Two", "Web"), grid());
        // Launch counts come back per activity: 1 for One and 2 for Two.
        assertTrue(entry("One").getTimes() == 1 && entry("Two").getTimes() == 2);
        assertFalse(entry("Store").isFavored());
        assertEquals("Web", entry("Web").getShortcutName());
        // The row count stays three, so pairing rows at start creates no duplicates.
        assertEquals(3, userRows().size());
    }
}
