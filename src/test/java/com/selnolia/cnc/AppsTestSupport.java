package com.selnolia.cnc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selnolia.cnc.bean.Shortcut;
import com.selnolia.cnc.bean.UserApp;
import com.selnolia.cnc.db.ShortcutDatabase;
import com.selnolia.cnc.db.UserDatabase;

import java.util.ArrayList;
import java.util.List;

/** What the apps screen tests share. */
public abstract class AppsTestSupport extends LauncherTestSupport {

    void press(int key) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        settle();
    }

    /** An arrow key the views leave alone: the window moves focus that way. */
    void dpad(int direction) {
        View focused = activity.getWindow().getDecorView().findFocus();
        focused.focusSearch(direction).requestFocus(direction);
    }

    /** OK on the home screen's apps tile, then the switch. */
    RecyclerView openApps() {
        if (activity == null) startLauncher();
        activity.getFragmentManager().findFragmentByTag("HOME").getView()
                .findViewById(R.id.apps_layout).performClick();
        advance(600);
        settle();
        return activity.findViewById(R.id.gvs_apps);
    }

    static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    static ComponentName main(String pkg) {
        return new ComponentName(pkg, pkg + ".Main");
    }

    SharedPreferences config() {
        return app().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** A shortcut to the app of pkg saved by an earlier run: its row and its user row. */
    void saveShortcut(String name, String pkg) {
        UserApp user = new UserApp(name);
        user.setPackageName(pkg);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(main(pkg));
        ShortcutDatabase.helper(app()).insert(new Shortcut(user, name, intent, false));
        UserDatabase.helper(app()).insert(user);
    }

    UserApp userRow(String pkg) {
        for (UserApp user : UserDatabase.helper(app()).queryAll()) {
            if (user.getType() == 0 && pkg.equals(user.getPackageName())) return user;
        }
        return null;
    }

    /** The app pkg saved as the boot app by an earlier run. */
    void saveBootApp(String pkg, boolean lock) {
        UserApp user = new UserApp(pkg, pkg + ".Main");
        user.setLock(lock);
        config().edit().putInt("startup", (int) UserDatabase.helper(app()).insert(user)).commit();
        app().onCreate();
    }
}
