/*
 * Checks that the apps grid follows package broadcasts: added, removed, replaced, fully removed
 * and locale changes. Each step first changes the shadow package manager and then sends the
 * matching broadcast through send or sendPackage, which waits 300 ms for the grid to take the new
 * list. Besides the grid, the tests check that per-app user data (launch count, lock, favourite)
 * survives updates, and that user rows and shortcut rows go when the package is removed.
 */
package com.selnolia.cnc.device;

import android.content.ComponentName;
import android.content.Intent;

import com.selnolia.cnc.bean.AppEntry;
import com.selnolia.cnc.bean.AppInfo;
import com.selnolia.cnc.db.ShortcutDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the grid follows installs, updates, uninstalls and locale changes. */
@RunWith(RobolectricTestRunner.class)
public class PackageChangesTest extends DeviceTestSupport {

    static final String B = "org.example.beta";

    @Test
    public void installUpdateAndUninstallFollowTheDevice() {
        // Starting before the install leaves the grid empty, so only the ADDED broadcast can bring
        // Beta in.
        start();
        installApp(B, "Beta");
        sendPackage(Intent.ACTION_PACKAGE_ADDED, B);
        assertEquals(Collections.singletonList("Beta"), grid());
        openFromGrid("Beta");
        assertEquals(B + ".Main", nextStarted().getComponent().getClassName());

        // Removed, added, then replaced is what an update sends; Beta must stay a single entry
        // whose launch count of 1 from the click above is kept.
        sendPackage(Intent.ACTION_PACKAGE_REMOVED, B);
        sendPackage(Intent.ACTION_PACKAGE_ADDED, B);
        sendPackage(Intent.ACTION_PACKAGE_REPLACED, B);
        assertEquals(Collections.singletonList("Beta"), grid());
        assertEquals(1, entry("Beta").getTimes());

        // Installing a shortcut needs this permission granted.
        shadowOf(app()).grantPermissions("com.android.launcher.permission.INSTALL_SHORTCUT");
        send(ShortcutsTest.request(ShortcutsTest.INSTALL, "Beta news", launchIntent(B), true));
        assertEquals(Arrays.asList("Beta", "Beta news"), grid());
        // The package leaves the package manager before its broadcasts arrive.
        uninstall(B);
        sendPackage(Intent.ACTION_PACKAGE_REMOVED, B);
        sendPackage(Intent.ACTION_PACKAGE_FULLY_REMOVED, B);
        assertTrue(grid().isEmpty());
        assertTrue(userRows().isEmpty());
        // A full removal also clears the shortcut that pointed at the package.
        assertTrue(ShortcutDatabase.helper(app()).queryAll().isEmpty());
    }

    @Test
    public void hiddenPackagesAndAnUpdatesOwnAddedAreNotAdded() {
        // Installed before start, so Beta is already in the grid when the later broadcasts arrive.
        installApp(B, "Beta");
        start();
        installApp("com.android.settings", "Settings");
        sendPackage(Intent.ACTION_PACKAGE_ADDED, "com.android.settings");
        // An update's own added broadcast must not add Beta a second time, and Settings is never
        // added.
        sendPackage(Intent.ACTION_PACKAGE_REMOVED, B);
        sendPackage(Intent.ACTION_PACKAGE_ADDED, B);
        assertEquals(Collections.singletonList("Beta"), grid());
    }

    @Test
    public void replaceKeepsUserDataAddsNewAndDropsVanishedActivities() {
        // One package with two launcher activities gives two grid entries.
        installApp(B, B + ".One", "One", 0);
        addActivity(B, B + ".Two", "Two");
        start();
        openFromGrid("One");
        openFromGrid("Two");
        AppEntry one = entry("One");
        one.setLock(true);
        one.getUser().setFavorite(true);

        // Two vanishes and Three appears before the replaced broadcast.
        pm().removeActivity(new ComponentName(B, B + ".Two"));
        addActivity(B, B + ".Three", "Three");
        sendPackage(Intent.ACTION_PACKAGE_REPLACED, B);
        assertEquals(Arrays.asList("One", "Three"), grid());
        // The same object is kept, with its launch, lock and favourite intact.
        assertTrue(entry("One") == one && one.getTimes() == 1 && one.isLock() && one.isFavored());
        assertEquals(0, entry("Three").getTimes());
        // Two's row is dropped; Three was never opened and has none.
        assertEquals(1, userRows().size());
        assertEquals(B + ".One", userRows().get(0).getActivityName());
    }

    @Test
    public void localeChangeReloadsLabels() {
        installApp(B, "Beta");
        start();
        // The label the device gives in the new language.
        ((AppInfo) entry("Beta")).getResolveInfo().nonLocalizedLabel = "Bêta";
        send(new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertEquals(Collections.singletonList("Bêta"), grid());
    }
}
