/*
 * Checks the shortcut broadcasts: a valid install request adds a grid entry, saves its icon under
 * the app's "icon" directory, and stores a shortcut row and a user row, while an uninstall request
 * removes all of them. Results are reported by toast, which assertToast compares with a string
 * resource. The setup grants both shortcut permissions and installs Alpha before each test, so
 * every grid starts with Alpha. A shortcut is opened as an activity, a broadcast or a service,
 * whichever its intent reaches.
 */
package com.selnolia.cnc.device;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.selnolia.cnc.R;
import com.selnolia.cnc.db.ShortcutDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: shortcut broadcasts add, store, open and remove shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest extends DeviceTestSupport {

    static final String INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
    static final String A = "org.example.alpha";

    @Before
    public void grant() {
        shadowOf(app()).grantPermissions("com.android.launcher.permission.INSTALL_SHORTCUT",
                "com.android.launcher.permission.UNINSTALL_SHORTCUT");
        installApp(A, "Alpha");
    }

    /**
     * Builds an install or uninstall request; bitmap false puts a null icon, which lets a test
     * leave the icon out.
     */
    static Intent request(String action, String name, Intent target, boolean bitmap) {
        return new Intent(action).putExtra(Intent.EXTRA_SHORTCUT_NAME, name).putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap ? Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888) : null);
    }

    /**
     * ShadowToast keeps only the most recent toast, so this is checked right after each send.
     */
    void assertToast(int id) {
        assertEquals(app().getString(id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installedShortcutIsSavedShownOpenedAndUninstalled() {
        installApp("org.example.zulu", "Zulu");
        start();
        send(request(INSTALL, "Mail", launchIntent(A), true));
        assertToast(R.string.create_shortcut_success);
        // Mail sorts between the two apps by label.
        assertEquals(Arrays.asList("Alpha", "Mail", "Zulu"), grid());
        // The icon file is named "shortcut:" followed by the shortcut's name.
        assertTrue(new File(app().getDir("icon", 0), "shortcut:Mail").length() > 0);
        assertEquals("Mail", ShortcutDatabase.helper(app()).queryAll().get(0).getName());
        assertEquals("Mail", userRows().get(0).getShortcutName());
        openFromGrid("Mail");
        // Opening the shortcut starts the activity named in its stored intent.
        assertEquals(A + ".Main", nextStarted().getComponent().getClassName());

        send(new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT").putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mail"));
        assertToast(R.string.shortcut_has_remove);
        assertEquals(Arrays.asList("Alpha", "Zulu"), grid());
        assertTrue(ShortcutDatabase.helper(app()).queryAll().isEmpty());
        assertTrue(userRows().isEmpty());
    }

    @Test
    public void installNeedsNameIntentAndIconAndAFreeName() {
        start();
        Intent target = new Intent("org.example.VIEW");
        // Each request lacks one of name, target intent or icon, and each is refused.
        for (Intent bad : new Intent[]{request(INSTALL, null, target, true),
                request(INSTALL, "Mail", null, true), request(INSTALL, "Mail", target, false)}) {
            send(bad);
            assertToast(R.string.create_shortcut_fail);
        }
        // A create request with an icon resource instead of a bitmap is accepted, and the entry
        // belongs to the launcher's own package.
        send(request(Intent.ACTION_CREATE_SHORTCUT, "Mail", target, false).putExtra(
                Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(app(), R.mipmap.ic_launcher)));
        assertToast(R.string.create_shortcut_success);
        assertEquals(app().getPackageName(), entry("Mail").getPackageName());
        assertTrue(new File(app().getDir("icon", 0), "shortcut:Mail").length() > 0);
        // A second shortcut with the same name is refused, so the grid still holds one Mail.
        send(request(INSTALL, "Mail", target, true));
        assertToast(R.string.the_same_shortcuts_already_exist);
        assertEquals(Arrays.asList("Alpha", "Mail"), grid());
    }

    @Test
    public void okOnAShortcutTriesActivityThenBroadcastThenService() {
        // Ping's action reaches only a receiver, with no activity, so opening it must fall through
        // to a broadcast.
        ComponentName receiver = new ComponentName(A, A + ".Ping");
        pm().addReceiverIfNotPresent(receiver);
        pm().addIntentFilterForReceiver(receiver, new IntentFilter("org.example.PING"));
        // Sync is an explicit service component, the last kind tried.
        ComponentName service = new ComponentName(A, A + ".Sync");
        pm().addServiceIfNotPresent(service);
        start();
        send(request(INSTALL, "Ping", new Intent("org.example.PING"), true));
        send(request(INSTALL, "Sync", new Intent().setComponent(service), true));
        // Void's action matches nothing at all.
        send(request(INSTALL, "Void", new Intent("org.example.NONE"), true));
        openFromGrid("Ping");
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "org.example.PING".equals(i.getAction())));
        openFromGrid("Sync");
        assertEquals(service, shadowOf(app()).getNextStartedService().getComponent());
        openFromGrid("Void");
        assertToast(R.string.shortcut_invalid);
        // The failure shows a toast and starts no activity.
        assertNull(nextStarted());
    }
}
