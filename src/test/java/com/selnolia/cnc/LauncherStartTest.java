package com.selnolia.cnc;

import android.app.Fragment;
import android.content.Context;

import com.selnolia.cnc.main.AppConfig;
import com.selnolia.cnc.main.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 1: the launcher starts with its saved settings and shows the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest extends LauncherTestSupport {

    @Test
    public void startShowsHomeWithSavedSettingsAndLoadsApps() {
        app().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putInt("sort", 1).putInt("startup", 7).commit();
        installApp("org.example.alpha", "Alpha");
        // The application reads its settings when Android creates it; this one was created
        // before the test wrote them, so it is created again the same way.
        app().onCreate();
        assertEquals(1, AppConfig.sSort);
        assertEquals(7, AppConfig.sStartupUserId);

        startLauncher();
        Fragment home = activity.getFragmentManager().findFragmentByTag("HOME");
        assertFalse(home.isHidden());
        assertTrue(home.getView().isShown());
        assertTrue(activity.getFragmentManager().findFragmentByTag("APPS").isHidden());
        assertTrue(activity.getFragmentManager().findFragmentByTag("ADDAPPS").isHidden());
        assertEquals("org.example.alpha",
                AppManager.getInstance(activity).getAppEntries().get(0).getPackageName());
    }
}
