/*
 * Simulates a USB stick by pointing selnolia.usb at temporary folders holding Launcher/res, then
 * checks that the launcher copies the folder into its files dir, stores the tiles from config.txt
 * in the "priv" preferences, schedules an alarm for its own package and exits. A SecurityManager
 * installed before each test turns System.exit into the exited flag, which waitFor polls while
 * settle runs the main looper. The tests cover a full import followed by a restart that shows the
 * custom home, sticks that only raise toasts, and the permission request answered through the
 * shadow activity.
 */
package com.selnolia.cnc;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: a USB stick with /Launcher/res is imported by the status bar and the launcher restarts. */
@RunWith(RobolectricTestRunner.class)
public class UsbImportTest extends LauncherTestSupport {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Two tiles in list order, one app package and the "APPS" entry; the import stores them with
     * suffixes 1 and 2, e.g. title_text1 "Video" and subtitle_text2 "Everything".
     */
    private static final String CONFIG = "{\"apps\":[{\"package\":\"org.example.video\",\"title\":\"Video\","
            + "\"subtitle\":\"Films\"},{\"package\":\"APPS\",\"title\":\"All apps\",\"subtitle\":\"Everything\"}]}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SecurityManager oldManager;
    /**
     * Volatile because checkExit sets it on whichever thread calls exit, while the test thread
     * reads it in waitFor.
     */
    private volatile boolean exited;

    @Before
    public void blockExit() {
        oldManager = System.getSecurityManager();
        // Every permission check passes, so the launcher and Robolectric run as usual; only exit
        // is intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exited = true;
                // Throwing stops the exit, so the JVM survives to finish the test and the ones
                // after it.
                throw new SecurityException("exit blocked by test");
            }
        });
    }

    @After
    public void restore() {
        System.setSecurityManager(oldManager);
        System.clearProperty("selnolia.usb");
    }

    /** A stick folder holding Launcher/res with a tile PNG and, when given, config.txt. */
    private String stick(String config) throws IOException {
        // A new folder on each call, so two sticks in one test never share files.
        File res = new File(tmp.newFolder(), "Launcher/res");
        assertTrue(res.mkdirs());
        // Three bytes, later checked as a length of 3 in the imported copy.
        Files.write(new File(res, "1_normal.png").toPath(), new byte[]{1, 2, 3});
        if (config != null) {
            Files.write(new File(res, "config.txt").toPath(), config.getBytes(StandardCharsets.UTF_8));
        }
        // Two levels above res: the stick root that holds the Launcher folder.
        return res.getParentFile().getParent();
    }

    private File imported(String name) {
        return new File(app().getFilesDir(), "Launcher/res/" + name);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Waits at most 20 s; the final assert fails the test if the condition never became true.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void stickWithAppsIsImportedAndNextStartShowsCustomHome() throws Exception {
        System.setProperty("selnolia.usb", stick(CONFIG));
        shadowOf(app()).grantPermissions(WRITE);
        startLauncher();
        // Exit is the last step of a successful import, so everything checked below is already in
        // place.
        waitFor(() -> exited);

        assertEquals(CONFIG, new String(Files.readAllBytes(imported("config.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(3, imported("1_normal.png").length());
        SharedPreferences priv = app().getSharedPreferences("priv", Context.MODE_PRIVATE);
        assertEquals("Video", priv.getString("title_text1", null));
        assertEquals("Everything", priv.getString("subtitle_text2", null));
        assertEquals("org.example.video", priv.getString("start_app1", null));
        assertEquals("APPS", priv.getString("start_app2", null));
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm's pending intent targets the launcher's own package, which brings it back
        // after the exit.
        assertEquals(app().getPackageName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getPackageName());

        // The restart: the stick is gone, the launcher comes up again.
        System.clearProperty("selnolia.usb");
        // Called by hand for the restart; @After calls it again, where controller is already null
        // and only the AppManager and settle steps repeat.
        stopLauncher();
        startLauncher();
        // After the import the custom container is shown and the normal one is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_custom_fragment).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_fragment).getVisibility());
        View custom = activity.getFragmentManager().findFragmentByTag("CUSTOMHOME").getView();
        assertEquals("Video", ((TextView) custom.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void stickWithoutConfigOrWithoutAppsEntryGivesToastAndCopiesNothing() throws Exception {
        String noApps = "{\"apps\":[{\"title\":\"Video\"},{\"package\":\"org.example.video\",\"title\":\"Video\"}]}";
        // The first stick lacks "APPS" (a tile without a package is allowed) and the scan goes on; the
        // second has no config.txt.
        System.setProperty("selnolia.usb", stick(noApps) + File.pathSeparator + stick(null));
        shadowOf(app()).grantPermissions(WRITE);
        startLauncher();
        // Waits for one toast per stick, two in all.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(app().getString(R.string.no_has_apps), ShadowToast.getTextOfLatestToast());
        // The empty name gives the Launcher/res folder itself, so its absence means nothing at all
        // was copied.
        assertFalse(imported("").exists());
        // No exit, so no restart was started either.
        assertFalse(exited);
    }

    @Test
    public void withoutPermissionAsksAndImportsOnceGranted() throws Exception {
        String stick = stick(CONFIG);
        System.setProperty("selnolia.usb", stick);
        // Denied, so the launcher must ask before copying anything.
        shadowOf(app()).denyPermissions(WRITE);
        startLauncher();
        Intent request = permissionRequest();
        assertFalse(imported("").exists());

        // The user refuses: nothing is copied. Plugged in again, the launcher asks again.
        answer(request, PackageManager.PERMISSION_DENIED);
        settle();
        assertFalse(imported("").exists());
        // Announcing the stick as mounted again starts a second scan, which asks again since the
        // permission is still denied.
        app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(stick))));
        request = permissionRequest();

        // Granted before the answer, so the permission is already held when the launcher handles
        // the result.
        shadowOf(app()).grantPermissions(WRITE);
        answer(request, PackageManager.PERMISSION_GRANTED);
        waitFor(() -> exited);
        assertTrue(imported("config.txt").isFile());
    }

    private Intent permissionRequest() {
        Intent[] request = new Intent[1];
        // The array lets the lambda keep the first intent it finds; once set, the short-circuit
        // stops further nextStarted calls, so no later start is consumed.
        waitFor(() -> request[0] != null || (request[0] = nextStarted()) != null);
        // The intent Android sends to its permission dialog.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request[0].getAction());
        return request[0];
    }

    /** What the system's permission dialog hands back to the launcher. */
    private void answer(Intent request, int result) {
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{WRITE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Delivers the answer as the result of request, matched to the request code the launcher
        // used when it started it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }
}
