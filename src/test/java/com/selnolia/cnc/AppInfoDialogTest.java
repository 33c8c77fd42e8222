/*
 * Opens the apps screen, raises the app info dialog with MENU or a long click on an entry, and
 * checks what its buttons do. For an installed app it sets and cancels the boot app, in AppConfig
 * and in the stored config, sends an uninstall intent and broadcasts a clean-data request. For a
 * system app the uninstall button hides unless the app is updated. For a shortcut the dialog
 * changes its labels and removes the shortcut from both the grid and the shortcut database.
 */
package com.selnolia.cnc;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selnolia.cnc.db.ShortcutDatabase;
import com.selnolia.cnc.main.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the app info dialog, opened with MENU or a long press on an entry of the apps screen. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoDialogTest extends AppsTestSupport {

    private static Dialog longPress(View item) {
        // The dialog read here is the most recently created one, so this expects the long click to
        // open a new dialog.
        item.performLongClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void infoDialogSetsAndCancelsBootAppUninstallsAndCleansData() {
        installApp("org.example.alpha", "Alpha");
        installApp("com.selnolia.busybox", "Busybox");
        View alpha = openApps().getChildAt(0);
        // MENU acts on the focused entry, alpha at position 0.
        press(KeyEvent.KEYCODE_MENU);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Alpha", text(dialog, R.id.tv_name));
        assertEquals("v1.2.3", text(dialog, R.id.tv_version));
        assertEquals(app().getString(R.string.set_boot_up), text(dialog, R.id.bt_boot_up));
        dialog.findViewById(R.id.bt_boot_up).performClick();
        settle();
        assertFalse(dialog.isShowing());
        // The boot app is kept as the user row id, both in the static field and under "startup".
        int id = userRow("org.example.alpha").getId();
        assertEquals(id, AppConfig.sStartupUserId);
        assertEquals(id, config().getInt("startup", -2));
        assertEquals(View.VISIBLE, alpha.findViewById(R.id.iv_startup).getVisibility());

        dialog = longPress(alpha);
        // Once alpha is the boot app, its dialog offers cancelling instead.
        assertEquals(app().getString(R.string.cancel_boot_up), text(dialog, R.id.bt_boot_up));
        dialog.findViewById(R.id.bt_boot_up).performClick();
        settle();
        // Cancelling sets the static field to -2, the same value the config read defaults to at
        // 838, and removes the stored key.
        assertEquals(-2, AppConfig.sStartupUserId);
        assertFalse(config().contains("startup"));
        assertEquals(View.GONE, alpha.findViewById(R.id.iv_startup).getVisibility());

        longPress(alpha).findViewById(R.id.bt_uninstall).performClick();
        Intent uninstall = nextStarted();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:org.example.alpha", uninstall.getDataString());
        longPress(alpha).findViewById(R.id.bt_clean_data).performClick();
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        Intent clean = sent.get(sent.size() - 1);
        // Clean data is a broadcast carrying the package under ClearPackageName inside the
        // "parameter" bundle.
        assertEquals("selnolia.busybox.action", clean.getAction());
        assertEquals("org.example.alpha", clean.getBundleExtra("parameter").getString("ClearPackageName"));
    }

    @Test
    public void dialogFitsEntryKindAndRemovesShortcut() {
        installApp("org.example.sys", "org.example.sys.Main", "Sys", ApplicationInfo.FLAG_SYSTEM);
        installApp("org.example.upd", "org.example.upd.Main", "Upd",
                ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        saveShortcut("Web", "org.example.upd");
        RecyclerView grid = openApps();
        // A system app that was never updated cannot be uninstalled; an updated one shows the
        // button.
        assertEquals(View.GONE, longPress(grid.getChildAt(0)).findViewById(R.id.bt_uninstall).getVisibility());
        assertEquals(View.VISIBLE, longPress(grid.getChildAt(1)).findViewById(R.id.bt_uninstall).getVisibility());

        Dialog dialog = longPress(grid.getChildAt(2));
        // For a shortcut the version line shows the shortcut label, clean data hides, and
        // uninstall becomes remove shortcut.
        assertEquals(app().getString(R.string.shortcut), text(dialog, R.id.tv_version));
        assertEquals(View.GONE, dialog.findViewById(R.id.bt_clean_data).getVisibility());
        assertEquals(app().getString(R.string.remove_shortcut), text(dialog, R.id.bt_uninstall));
        dialog.findViewById(R.id.bt_uninstall).performClick();
        // Lets the removal finish before the grid is read; only the two apps remain, and no
        // activity is started.
        advance(400);
        settle();
        assertEquals(Arrays.asList("Sys", "Upd"), names(grid));
        assertEquals(app().getString(R.string.shortcut_has_remove), ShadowToast.getTextOfLatestToast());
        assertTrue(ShortcutDatabase.helper(app()).queryAll().isEmpty());
        assertNull(nextStarted());
    }
}
