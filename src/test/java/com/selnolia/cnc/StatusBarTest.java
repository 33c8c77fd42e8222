/*
 * Sets device state through Robolectric shadows and selnolia.* system properties, starts the
 * launcher, and reads the status bar's five icons as a string of visibility letters with bar().
 * open() clicks an icon and reports what was started, either a class name or an action plus
 * package. State that changes after the start reaches the bar through broadcasts followed by
 * settle, or through a pause and resume. The home field names the fragment that view() searches,
 * switched to CUSTOMHOME by the custom-layout test, and clearBox removes the properties after each
 * test.
 */
package com.selnolia.cnc;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the home screen's status bar (SystemStateFragment) and the settings screens SystemOpener opens. */
@RunWith(RobolectricTestRunner.class)
public class StatusBarTest extends LauncherTestSupport {

    /**
     * Its root path becomes the USB location in the first test, so the storage icon has a real
     * folder to find.
     */
    @Rule
    public TemporaryFolder usb = new TemporaryFolder();
    private String home = "HOME";

    @After
    public void clearBox() {
        // System properties outlive a test, so all five are cleared to keep one box setup from
        // leaking into the next test.
        for (String p : new String[]{"usb", "box.dac", "box.mlogic", "box.rock", "box.model"}) {
            System.clearProperty("selnolia." + p);
        }
    }

    /** Wi-Fi, Ethernet, Bluetooth, USB and DAC icons: V shown, G gone. */
    private String bar() {
        String s = "";
        for (int id : new int[]{R.id.wifi_layout, R.id.ethernet_layout, R.id.bluetooth_layout, R.id.storage_layout,
                R.id.dac_layout}) {
            // Visibility divided by 4 maps VISIBLE 0 to 'V', INVISIBLE 4 to '?' and GONE 8 to 'G';
            // e.g. "GVVVG" means Wi-Fi and DAC gone and Ethernet, Bluetooth and USB shown.
            s += "V?G".charAt(view(id).getVisibility() / 4);
        }
        return s;
    }

    private View view(int id) {
        return activity.getFragmentManager().findFragmentByTag(home).getView().findViewById(id);
    }

    private String open(int id) {
        view(id).performClick();
        Intent i = nextStarted();
        // Explicit intents report their class name, implicit ones their action and package, e.g.
        // "android.settings.WIFI_SETTINGS com.android.settings"; if nothing was started, this
        // fails with a NullPointerException.
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getPackage();
    }

    private void network(int type, boolean on) {
        // The info is always available; on sets both the CONNECTED state and the connected flag,
        // off sets DISCONNECTED and not connected.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, on));
    }

    @Test
    public void iconsFollowTheDeviceAndOkOpensTheirSettings() {
        network(ConnectivityManager.TYPE_WIFI, false);
        network(ConnectivityManager.TYPE_ETHERNET, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        System.setProperty("selnolia.usb", usb.getRoot().getPath());
        installApp("org.xbmc.kodi", "Kodi");
        installApp("com.selnolia.power", "Power");
        startLauncher();
        assertEquals("GVVVG", bar());
        network(ConnectivityManager.TYPE_WIFI, true);
        // Shadow changes alone do not reach the bar; each change is announced by its broadcast,
        // and settle at the end lets the receivers run.
        app().sendBroadcast(new Intent("android.net.wifi.STATE_CHANGE"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        app().sendBroadcast(new Intent("android.bluetooth.adapter.action.STATE_CHANGED"));
        System.clearProperty("selnolia.usb");
        // Clearing the property and announcing removal together make the USB icon go.
        app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///mnt/usb")));
        settle();
        assertEquals("VVGGG", bar());

        assertEquals(Settings.ACTION_WIFI_SETTINGS + " com.android.settings", open(R.id.wifi_layout));
        assertEquals("android.settings.BLUETOOTH_SETTINGS com.android.settings", open(R.id.bluetooth_layout));
        assertEquals("com.android.tv.settings.connectivity.NetworkActivity", open(R.id.ethernet_layout));
        // With Kodi installed, the USB icon starts Kodi; the second test installs a different file
        // app and gets that one.
        assertEquals("org.xbmc.kodi.Main", open(R.id.storage_layout));
        assertEquals("com.selnolia.power.Main", open(R.id.power_layout));
    }

    @Test
    public void boxModelPicksSettingsScreensAndDacIndicatorWithoutBluetooth() {
        System.setProperty("selnolia.box.dac", "true");
        Settings.System.putString(app().getContentResolver(), "selnolia_switch_source", "SPDIF");
        System.setProperty("selnolia.box.mlogic", "true");
        System.setProperty("selnolia.box.rock", "true");
        System.setProperty("selnolia.box.model", "5");
        installApp("com.xiaobaifile.tv", "Files");
        // With Bluetooth unsupported the Bluetooth icon is gone, which the check of charAt(2)
        // below verifies.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        startLauncher();
        // The DAC icon is shown with the dac property set and the source setting at SPDIF.
        assertEquals('V', bar().charAt(4));
        assertEquals('G', bar().charAt(2));
        assertEquals(Settings.ACTION_WIFI_SETTINGS + " com.android.tv.settings", open(R.id.wifi_layout));
        assertEquals("com.android.settings.Settings", open(R.id.ethernet_layout));
        assertEquals("com.xiaobaifile.tv.Main", open(R.id.storage_layout));
        System.setProperty("selnolia.box.model", "4");
        Settings.System.putString(app().getContentResolver(), "selnolia_switch_source", "HDMI");
        // The new model and source are picked up on resume, not live: the DAC icon goes and
        // Ethernet opens the wireless settings.
        controller.pause().resume();
        settle();
        assertEquals('G', bar().charAt(4));
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS + " com.android.tv.settings", open(R.id.ethernet_layout));
    }

    @Test
    public void customHomeShowsTheBarWithItsOwnIcons() throws Exception {
        File res = new File(app().getFilesDir(), "Launcher/res");
        assertTrue(res.mkdirs());
        // A 20x20 PNG named icon_wifi in the files dir's Launcher/res gives the custom home its
        // own Wi-Fi icon.
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", new File(res, "icon_wifi.png"));
        network(ConnectivityManager.TYPE_WIFI, true);
        // Created by hand, as Android would create the manifest's providers when the application
        // starts.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // From here view() searches the CUSTOMHOME fragment instead of HOME.
        home = "CUSTOMHOME";
        startLauncher();
        assertTrue(view(R.id.wifi_layout).isShown());
        ImageView icon = (ImageView) view(R.id.iv_wifi);
        // The icon loads asynchronously, so settle is repeated for up to 10 s until the drawable
        // is Glide's; the assert below fails if it never arrives.
        long end = System.currentTimeMillis() + 10000;
        while (!(icon.getDrawable() instanceof GlideDrawable) && System.currentTimeMillis() < end) {
            settle();
        }
        assertTrue(icon.getDrawable() instanceof GlideDrawable);
        assertEquals(Settings.ACTION_WIFI_SETTINGS + " com.android.settings", open(R.id.wifi_layout));
    }
}
