package com.selnolia.cnc;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.selnolia.cnc.main.AppManager;
import com.selnolia.cnc.main.CncActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: apps installed on the device, the launcher started as Android starts it,
 * and the background work let finish. The launcher is destroyed after each test, which clears
 * AppManager's singleton and the EventBus subscribers.
 */
public abstract class LauncherTestSupport {

    protected ActivityController<CncActivity> controller;
    protected CncActivity activity;

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a package with one launcher activity named pkg + ".Main". */
    protected static void installApp(String pkg, String label) {
        installApp(pkg, pkg + ".Main", label, 0);
    }

    protected static void installApp(String pkg, String activityName, String label, int flags) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.nonLocalizedLabel = label;
        appInfo.flags = flags;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = activityName;
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = appInfo;
        activity.exported = true;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.2.3";
        info.applicationInfo = appInfo;
        pm.installPackage(info);
        pm.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName component = new ComponentName(pkg, activityName);
        pm.addIntentFilterForActivity(component, filter);
    }

    /** Starts CncActivity from the launcher intent and lets the app loading finish. */
    protected CncActivity startLauncher() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        controller = Robolectric.buildActivity(CncActivity.class, launch).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Lets worker threads post their results and runs what the main thread has due now. */
    protected static void settle() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Moves the main thread's clock on, running what falls due. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the launcher started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected Activity current() {
        return activity;
    }

    @After
    public void stopLauncher() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
        if (AppManager.getInstance(app()) != null) {
            AppManager.getInstance(app()).destroy();
        }
        settle();
    }
}
