package com.selnolia.cnc.device;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selnolia.cnc.LauncherTestSupport;
import com.selnolia.cnc.R;
import com.selnolia.cnc.bean.AppEntry;
import com.selnolia.cnc.bean.UserApp;
import com.selnolia.cnc.db.UserDatabase;
import com.selnolia.cnc.main.AppManager;

import org.lic.tool.recycle.BaseRecyclerAdapter;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the device tests share: package broadcasts, the apps grid, the user rows, a restart. */
abstract class DeviceTestSupport extends LauncherTestSupport {

    /** Starts the launcher; the apps grid takes the list 300 ms after a change. */
    void start() {
        startLauncher();
        advance(300);
        settle();
    }

    ShadowPackageManager pm() {
        return shadowOf(app().getPackageManager());
    }

    /** Adds one more launcher activity to an installed package. */
    void addActivity(String pkg, String name, String label) {
        ShadowPackageManager pm = pm();
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = name;
        info.nonLocalizedLabel = label;
        info.applicationInfo = pm.getInternalMutablePackageInfo(pkg).applicationInfo;
        info.exported = true;
        pm.addOrUpdateActivity(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(new ComponentName(pkg, name), filter);
    }

    /** Uninstalls a package installed by installApp(pkg, label). */
    void uninstall(String pkg) {
        pm().removeActivity(new ComponentName(pkg, pkg + ".Main"));
        pm().removePackage(pkg);
    }

    /** An app shortcut's intent, to the activity of installApp(pkg, label). */
    static Intent launchIntent(String pkg) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(pkg, pkg + ".Main");
    }

    /** Sends a broadcast and lets the grid take the change. */
    void send(Intent intent) {
        app().sendBroadcast(intent);
        settle();
        advance(300);
        settle();
    }

    void sendPackage(String action, String pkg) {
        send(new Intent(action, Uri.fromParts("package", pkg, null)));
    }

    /** The labels the apps grid shows, in its order. */
    List<String> grid() {
        List<String> names = new ArrayList<>();
        RecyclerView grid = activity.findViewById(R.id.gvs_apps);
        for (Object o : ((BaseRecyclerAdapter<?, ?>) grid.getAdapter()).getList()) {
            names.add(String.valueOf(((AppEntry) o).getName(app().getPackageManager())));
        }
        return names;
    }

    /** Opens the apps screen from its home tile and clicks the grid item with this label. */
    void openFromGrid(String label) {
        if (!activity.findViewById(R.id.gvs_apps).isShown()) {
            activity.findViewById(R.id.apps_layout).performClick();
            advance(600);
            settle();
        }
        shadowOf(app()).clearNextStartedActivities();
        RecyclerView grid = activity.findViewById(R.id.gvs_apps);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (label.equals(((TextView) item.findViewById(R.id.name)).getText().toString())) {
                item.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError(label + " not in the grid " + grid());
    }

    AppEntry entry(String label) {
        for (AppEntry e : AppManager.getInstance(activity).getAppEntries()) {
            if (label.equals(String.valueOf(e.getName(app().getPackageManager())))) return e;
        }
        return null;
    }

    List<UserApp> userRows() {
        return UserDatabase.helper(app()).queryAll();
    }

    void restart() {
        controller.pause().stop().destroy();
        settle();
        start();
    }
}
