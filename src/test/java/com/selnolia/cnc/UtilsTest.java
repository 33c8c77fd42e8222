/*
 * Exercises the static helpers of Utils and AppUtils under Robolectric: paging an app list,
 * writing and reading a property, hashing, choosing a storage volume, checking installs, and
 * sending uninstall and clear-data requests. Each test installs fake packages through the shared
 * support class, then checks either a return value or the last intent the helper started or
 * broadcast.
 */
package com.selnolia.cnc;

import android.content.ComponentName;
import android.content.Intent;
import android.os.*;
import android.os.storage.StorageManager;

import com.selnolia.cnc.bean.AppEntry;
import com.selnolia.cnc.main.AppManager;
import com.selnolia.cnc.tool.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the helpers of Utils and AppUtils that the launcher's screens and dialogs call. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest extends LauncherTestSupport {

    /**
     * Reads the newest entry of the shadow application's broadcast log; on an empty log the index
     * is -1 and get throws, so it is only called after a helper has returned true.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void helpersGiveTheirResults() {
        installApp("org.example.alpha", "Alpha");
        installApp("org.example.beta", "Beta");
        startLauncher();
        List<AppEntry> apps = AppManager.getInstance(activity).getAppEntries();
        // Page 1 with a page size of 1 yields the first entry alone, so pages are counted from 1.
        assertEquals(apps.subList(0, 1), AppUtils.getAppPageList(apps, 1, 1));

        // The value just written wins over the default "1" passed to getProp.
        AppUtils.setProp("persist.selnolia.test", "0");
        assertEquals("0", AppUtils.getProp("persist.selnolia.test", "1"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.getMD5("abc"));
        // Registers two mounted volumes, of which only the path containing "USB" is removable;
        // getStoragePath(true) must pick that one, and false the other.
        for (String path : new String[] {"/storage/emulated/0", "/storage/USB1"}) {
            shadowOf(app().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(path,
                    new File(path), path, UserHandle.of(0), "mounted").setIsRemovable(path.contains("USB")).build());
        }
        assertEquals("/storage/USB1", Utils.getStoragePath(activity, true));
        assertEquals("/storage/emulated/0", Utils.getStoragePath(activity, false));
        assertTrue(Utils.isInstall(activity, "org.example.beta"));

        assertTrue(Utils.unInstall(activity, "org.example.beta"));
        Intent delete = nextStarted();
        // Action and data URI are joined into one string so a single assert checks both.
        assertEquals(Intent.ACTION_DELETE + " package:org.example.beta", delete.getAction() + " " + delete.getDataString());
        // The clear request needs this package or the installer package present; with neither,
        // clearAppData returns false, as the second test shows.
        installApp("com.selnolia.busybox", "Busybox");
        assertTrue(Utils.clearAppData(activity, "org.example.beta", true, false));
        Intent clear = lastBroadcast();
        Bundle parameter = clear.getBundleExtra("parameter");
        // The two booleans passed in (true, false) come back as isPrompt and isClearmsg inside the
        // "parameter" bundle.
        assertEquals("selnolia.busybox.action ClearApkData org.example.beta true false", clear.getAction() + " "
                + clear.getStringExtra("cmd") + " " + parameter.getString("ClearPackageName") + " "
                + parameter.getBoolean("isPrompt") + " " + parameter.getBoolean("isClearmsg"));
    }

    @Test
    public void helpersHandleEdgesAndMissingParts() {
        List<AppEntry> four = Arrays.asList(new AppEntry(), new AppEntry(), new AppEntry(), new AppEntry());
        // With four entries and a page size of 2, page 2 covers indices 2 to 4.
        assertEquals(four.subList(2, 4), AppUtils.getAppPageList(four, 2, 2)); // a full last page
        // Page 3 would start at index 4, the list's size, so the result is empty rather than an
        // exception.
        assertEquals(Collections.emptyList(), AppUtils.getAppPageList(four, 3, 2));
        assertEquals(Collections.emptyList(), AppUtils.getAppPageList(null, 1, 2));
        assertEquals("1", AppUtils.getProp("persist.selnolia.unset", "1"));
        // No volumes are registered in this test, so no removable path is found.
        assertEquals("", Utils.getStoragePath(app(), true));
        // Equal image keys meet in a hash map, as in Glide's memory cache.
        assertTrue(new HashSet<>(Collections.singleton(new ImageSignatureKey("host", 7)))
                .contains(new ImageSignatureKey("host", 7)));

        // A package without a launcher activity is installed too; an unknown one is not.
        installApp("org.example.service", "Service");
        // Removing the package's only activity leaves the package itself, and isInstall still
        // reports it.
        shadowOf(app().getPackageManager()).removeActivity(
                new ComponentName("org.example.service", "org.example.service.Main"));
        assertTrue(Utils.isInstall(app(), "org.example.service"));
        assertFalse(Utils.isInstall(app(), "org.example.none"));

        // An empty or blank package name is refused before any intent is sent.
        assertFalse(Utils.unInstall(app(), ""));
        assertFalse(Utils.clearAppData(app(), " ", true, true));
        // Fails while neither receiver package is installed.
        assertFalse(Utils.clearAppData(app(), "org.example.service", true, true));
        installApp("com.android.install.apk", "Installer");
        assertTrue(Utils.clearAppData(app(), "org.example.service", true, true));
        assertEquals("install_apk_receiver.action", lastBroadcast().getAction());
        // No broadcast is sent between the two calls, so both read the same intent.
        assertEquals("org.example.service", lastBroadcast().getStringExtra("clearpname"));
    }
}
