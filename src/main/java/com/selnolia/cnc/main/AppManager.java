/*
 * Keeps an in-memory list of launchable applications and saved shortcuts, and keeps it in step
 * with package, locale and shortcut broadcasts. initAppInfo builds the list on a worker thread by
 * pairing installed launcher activities and stored shortcuts with stored per-entry user records.
 * The package receiver then adds, drops or re-matches entries as packages are installed, fully
 * removed or replaced. Changes end in notifyDataChanged, which calls each registered
 * AppDataListener; worker threads post that call to the main looper. The entry list is shared
 * state guarded by mLock, and the user and shortcut databases are written on background threads
 * after the list has changed.
 */
package com.selnolia.cnc.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.selnolia.cnc.R;
import com.selnolia.cnc.bean.AppEntry;
import com.selnolia.cnc.bean.AppInfo;
import com.selnolia.cnc.bean.Shortcut;
import com.selnolia.cnc.bean.UserApp;
import com.selnolia.cnc.db.ShortcutDatabase;
import com.selnolia.cnc.db.UserDatabase;
import com.selnolia.cnc.event.AnyEventType;
import com.selnolia.cnc.load.AppLoader;
import com.selnolia.cnc.tool.AppDataListener;
import com.selnolia.cnc.tool.CompareTool;
import com.selnolia.cnc.tool.IconSaveThread;
import com.selnolia.cnc.tool.Utils;
import com.selnolia.cnc.tool.SelnoliaToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用和快捷方式替换、删除、添加、卸载
 */
public class AppManager {
    /**
     * Used for registering the receivers, for the package manager, for both database helpers and
     * for the "config" preferences.
     */
    private Context mContext;
    private BroadcastReceiver mPackageReceiver;
    private BroadcastReceiver mLocaleReceiver;
    private BroadcastReceiver mShortcutReceiver;
    private BroadcastReceiver mSystemPropertiesReceiver;
    /**
     * Removal and replace assign a new list here, so a caller that kept the list returned by
     * getAppEntries goes on holding the old one.
     */
    private ArrayList<AppEntry> mAppEntries = new ArrayList<>();
    // Guards mAppEntries. It is a fixed object, since removal and replace swap the list for a new
    // one.
    private final Object mLock = new Object();
    /**
     * Listeners are called in registration order; there is no duplicate check, so a listener added
     * twice is called twice per change.
     */
    private ArrayList<AppDataListener> mListeners = new ArrayList<>();
    private AppLoader mAppLoader;

    /**
     * Set only by sort(); getAppEntries and getFavorite sort on their own only while it is still
     * false.
     */
    private boolean mIsSorted = false;
    private boolean mIsInited = false;

    /**
     * Receivers are registered here, before initAppInfo has filled the list, so broadcasts can
     * arrive while the list is still empty.
     */
    public AppManager(Context context) {
        mContext = context;
        registerReceiver();
        mAppLoader = new AppLoader(mContext);
    }

    private static AppManager sInstance = null;

    /**
     * The context from the first call is kept until destroy clears sInstance; contexts passed to
     * later calls are ignored.
     */
    public static final AppManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppManager(context);
        }
        return sInstance;
    }

    public void registerListener(AppDataListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(AppDataListener listener) {
        mListeners.remove(listener);
    }

    public AppLoader getAppLoader() {
        return mAppLoader;
    }

    public boolean isInited() {
        return mIsInited;
    }

    /**
     * Builds and registers four receivers: package changes, locale change, shortcut install and
     * uninstall, and system property changes. Each one is kept in a field so that destroy can
     * unregister it.
     */
    public void registerReceiver() {
        mPackageReceiver = new BroadcastReceiver() {
            // Holds the package from the last ACTION_PACKAGE_REMOVED. During an update the system
            // sends REMOVED, then ADDED, then REPLACED, so an ADDED for the same package is
            // skipped and the update is left to replace().
            private String removedPackageName = null;

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // These broadcasts carry a "package:" data URI, and its scheme-specific part is
                // the package name.
                String packageName = intent.getData().getSchemeSpecificPart();
                if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                    // Hidden packages are never added, which matches the filtering that
                    // initAppInfo applies.
                    if (!packageName.equals(this.removedPackageName) && !shouldHide(packageName)) {
                        synchronized (mLock) {
                            // One AppInfo is added per launcher activity of the package, so a
                            // package with two launcher activities gives two entries.
                            for (ResolveInfo info : Utils.getResolveInfo(context)) {
                                if (info.activityInfo.packageName.equals(packageName)) {
                                    mAppEntries.add(new AppInfo(info));
                                }
                            }
                            // The list is re-sorted as a whole because the new entries were
                            // appended at the end.
                            sort();
                        }
                        notifyDataChanged();
                        // Cleared so that a later fresh install of this package is not skipped.
                        this.removedPackageName = null;
                    }
                } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    this.removedPackageName = packageName;
                } else if (action.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
                    if (packageName == null) return;
                    synchronized (mLock) {
                        // Rather than removing in place, a new list without the package is built.
                        // Both application and shortcut entries of the package are dropped, and
                        // the user record of each dropped entry is collected.
                        ArrayList<AppEntry> entries = new ArrayList<>();
                        final ArrayList<UserApp> removedUsers = new ArrayList<>();
                        final ArrayList<Shortcut> removedShortcuts = new ArrayList<>();
                        for (AppEntry entry : mAppEntries) {
                            if (packageName.equals(entry.getPackageName())) {
                                removedUsers.add(entry.getUser());
                                if (entry.getType() == AppEntry.TYPE_SHORTCUT) {
                                    removedShortcuts.add((Shortcut) entry);
                                }
                            } else {
                                entries.add(entry);
                            }
                        }
                        // The list is only swapped, and listeners only told, when something
                        // matched. The database deletes run on their own thread.
                        if (removedUsers.size() > 0) {
                            mAppEntries = entries;
                            notifyDataChanged();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    UserDatabase.helper(mContext).delete(removedUsers);
                                    ShortcutDatabase.helper(mContext).delete(removedShortcuts);
                                }
                            }).start();
                        }
                    }
                    this.removedPackageName = null;
                } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                    // replace does its work on its own thread and notifies through the main
                    // looper.
                    replace(packageName);
                    this.removedPackageName = null;
                }
            }
        };
        IntentFilter packageFilter = new IntentFilter();
        // Without the "package" data scheme the filter would match none of these broadcasts, since
        // each one carries a package URI.
        packageFilter.addDataScheme("package");
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        mContext.registerReceiver(mPackageReceiver, packageFilter);

        mLocaleReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Labels are reloaded off the main thread, because each application asks the
                // package manager again. The result is posted back to the main looper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PackageManager pm = mContext.getPackageManager();
                        synchronized (mLock) {
                            for (AppEntry entry : mAppEntries) {
                                if (entry.getType() == AppEntry.TYPE_APPLICATION) {
                                    ((AppInfo) entry).reloadLabel(pm);
                                }
                            }
                        }
                        // false because this is a plain data change, not completion of
                        // initAppInfo.
                        postNotifyDataChanged(false);
                    }
                }).start();
            }
        };
        mContext.registerReceiver(mLocaleReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        mShortcutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                String action = intent.getAction();
                // Only the uninstall action comes here. The first shortcut whose name matches is
                // removed, and the toast is shown only if one was found.
                if (action.equals("com.android.launcher.action.UNINSTALL_SHORTCUT")) {
                    String name = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                    if (removeShortcut(name)) {
                        SelnoliaToast.toast(context, R.string.shortcut_has_remove);
                    }
                } else {
                    // This branch handles all three install actions registered below.
                    boolean duplicate = intent.getBooleanExtra("duplicate", false);
                    String name = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                    Bitmap bitmap = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
                    Intent.ShortcutIconResource resource = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                    Intent shortcutIntent = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                    // A shortcut needs a name, an icon given either as a bitmap or as a resource,
                    // and the intent to launch; without any of these, creation fails.
                    if (name == null || (bitmap == null && resource == null) || shortcutIntent == null) {
                        SelnoliaToast.toast(context, R.string.create_shortcut_fail);
                        return;
                    }
                    // Names act as the key: a second shortcut with the same name is rejected
                    // whatever the "duplicate" extra says. That extra is only stored in the
                    // Shortcut.
                    for (AppEntry entry : mAppEntries) {
                        if (entry.getType() == AppEntry.TYPE_SHORTCUT && entry.getName(null).equals(name)) {
                            SelnoliaToast.toast(context, R.string.the_same_shortcuts_already_exist);
                            return;
                        }
                    }
                    // The user record is named after the shortcut. Its package and activity come
                    // from an explicit component; without one, only the package is taken from the
                    // icon resource.
                    final UserApp user = new UserApp(name);
                    if (shortcutIntent.getComponent() != null) {
                        user.setPackageName(shortcutIntent.getComponent().getPackageName());
                        user.setActivityName(shortcutIntent.getComponent().getClassName());
                    } else if (resource != null) {
                        user.setPackageName(resource.packageName);
                    }
                    final Shortcut shortcut = new Shortcut(user, name, shortcutIntent, duplicate);
                    // The icon is saved on its own thread under the shortcut name.
                    new IconSaveThread(mContext, name, bitmap, resource).start();
                    // binarySearch returns -(insertion point)-1 when no equal element exists. For
                    // example, -3 gives index 2, so the shortcut goes in just before the element
                    // now at 2 and the order is kept. A non-negative result means an equal element
                    // exists, so the shortcut is appended and the list fully re-sorted.
                    int index = Collections.binarySearch(mAppEntries, shortcut, CompareTool.getComparator(AppConfig.sSort, mContext.getPackageManager()));
                    if (index < 0) {
                        index = -index - 1;
                        if (index >= 0 && index <= mAppEntries.size()) {
                            mAppEntries.add(index, shortcut);
                        }
                    } else {
                        mAppEntries.add(shortcut);
                        Collections.sort(mAppEntries, CompareTool.getComparator(AppConfig.sSort, mContext.getPackageManager()));
                    }
                    notifyDataChanged();
                    // Database ids are set on the shortcut and its user record only once this
                    // thread has run. That is after the entry is already listed and listeners have
                    // been told.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int id = (int) ShortcutDatabase.helper(mContext).insert(shortcut);
                            shortcut.setId(id);
                            id = (int) UserDatabase.helper(mContext).insert(shortcut.getUser());
                            shortcut.getUser().setId(id);
                        }
                    }).start();
                    SelnoliaToast.toast(context, R.string.create_shortcut_success);
                }
            }
        };
        IntentFilter shortcutFilter = new IntentFilter();
        // Three install actions are accepted, each only from senders holding the install
        // permission given below.
        shortcutFilter.addAction("android.intent.action.CREATE_SHORTCUT");
        shortcutFilter.addAction("com.selnolia.launcher.action.INSTALL_SHORTCUT");
        shortcutFilter.addAction("com.android.launcher.action.INSTALL_SHORTCUT");
        mContext.registerReceiver(mShortcutReceiver, shortcutFilter,
                "com.android.launcher.permission.INSTALL_SHORTCUT", null);
        // Uninstall has its own filter so that it can require a different permission. Both filters
        // use the same receiver object, and the single unregisterReceiver in destroy drops both
        // registrations.
        IntentFilter uninstallShortcutFilter = new IntentFilter();
        uninstallShortcutFilter.addAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        mContext.registerReceiver(mShortcutReceiver, uninstallShortcutFilter,
                "com.android.launcher.permission.UNINSTALL_SHORTCUT", null);

        mSystemPropertiesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The two actions are turned into EventBus events named "shortcutAppSwitch" and
                // "weatherSwitch" for subscribers elsewhere in the app.
                if (action.equals("com.android.launcher.permission.SYSTEM_PROPERTIES_CHANGE")) {
                    EventBus.getDefault().post(new AnyEventType("shortcutAppSwitch"));
                }
                if (action.equals("com.android.launcher.permission.WEATHER_PROPERTIES_CHANGE")) {
                    EventBus.getDefault().post(new AnyEventType("weatherSwitch"));
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.launcher.permission.SYSTEM_PROPERTIES_CHANGE");
        filter.addAction("com.android.launcher.permission.WEATHER_PROPERTIES_CHANGE");
        mContext.registerReceiver(mSystemPropertiesReceiver, filter);
    }

    /**
     * Rebuilds the application entries of one package after an update. Existing AppInfo objects,
     * with their user records, are kept for activities that still exist, matched by activity name,
     * and given the new ResolveInfo. New activities get fresh AppInfo objects. Entries whose
     * activity is gone are dropped and their user records deleted. Shortcut entries of the package
     * pass through unchanged.
     */
    private void replace(final String packageName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    ArrayList<ResolveInfo> installedApp = new ArrayList<>();
                    ArrayList<AppEntry> originApp = new ArrayList<>();
                    ArrayList<AppEntry> entries = new ArrayList<>();
                    for (ResolveInfo info : Utils.getResolveInfo(mContext)) {
                        if (info.activityInfo.packageName.equals(packageName)) {
                            installedApp.add(info);
                        }
                    }
                    for (AppEntry entry : mAppEntries) {
                        if (entry.getType() == AppEntry.TYPE_APPLICATION && entry.getPackageName().equals(packageName)) {
                            originApp.add(entry);
                        } else {
                            entries.add(entry);
                        }
                    }
                    // Arrays are used so that matched items can be set to null, and each old entry
                    // and each new activity is used at most once.
                    ResolveInfo[] resolveInfos = new ResolveInfo[installedApp.size()];
                    installedApp.toArray(resolveInfos);
                    AppEntry[] appEntries = new AppEntry[originApp.size()];
                    originApp.toArray(appEntries);
                    // For example, with old entries A and B and installed activities A and C, A is
                    // kept with its new ResolveInfo, C gets a new AppInfo, and B's user record is
                    // deleted.
                    for (int i = 0; i < resolveInfos.length; i++) {
                        ResolveInfo resolveInfo = resolveInfos[i];
                        ActivityInfo activityInfo = resolveInfo.activityInfo;
                        for (int j = 0; j < appEntries.length; j++) {
                            AppEntry entry = appEntries[j];
                            if (entry != null && entry.getActivityName().equals(activityInfo.name)) {
                                ((AppInfo) entry).setResolveInfo(resolveInfo);
                                entries.add(entry);
                                resolveInfos[i] = null;
                                appEntries[j] = null;
                                break;
                            }
                        }
                    }
                    for (ResolveInfo resolveInfo : resolveInfos) {
                        if (resolveInfo != null) entries.add(new AppInfo(resolveInfo));
                    }
                    final ArrayList<UserApp> notExists = new ArrayList<>();
                    for (AppEntry entry : appEntries) {
                        if (entry != null) notExists.add(entry.getUser());
                    }
                    // This delete runs on this worker thread while mLock is still held, so other
                    // lock users wait for it.
                    UserDatabase.helper(mContext).delete(notExists);
                    PackageManager pm = mContext.getPackageManager();
                    // Each application entry's name is asked for with the package manager before
                    // the sort; the returned value is not used here.
                    for (AppEntry entry : entries) {
                        if (entry.getType() == AppEntry.TYPE_APPLICATION) {
                            ((AppInfo) entry).getName(pm);
                        }
                    }
                    // The new list is fully sorted before it replaces mAppEntries, so readers
                    // holding the lock never see it unsorted.
                    Collections.sort(entries, CompareTool.getComparator(AppConfig.sSort, mContext.getPackageManager()));
                    mAppEntries = entries;
                    postNotifyDataChanged(false);
                }
            }
        }).start();
    }

    /**
     * Unregisters all four receivers and clears the singleton, so the next getInstance builds a
     * new manager that registers them again.
     */
    public void destroy() {
        mContext.unregisterReceiver(mPackageReceiver);
        mContext.unregisterReceiver(mLocaleReceiver);
        mContext.unregisterReceiver(mShortcutReceiver);
        mContext.unregisterReceiver(mSystemPropertiesReceiver);
        mAppLoader.destroy();
        sInstance = null;
    }

    /**
     * Returns true when the first shortcut with this name is removed, and false when none matches.
     * Its user and shortcut rows are then deleted on a thread by their ids.
     */
    public boolean removeShortcut(final String name) {
        Iterator<AppEntry> iterator = mAppEntries.iterator();
        while (iterator.hasNext()) {
            final AppEntry entry = iterator.next();
            if (entry.getType() == AppEntry.TYPE_SHORTCUT && entry.getName(null).equals(name)) {
                iterator.remove();
                notifyDataChanged();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UserDatabase.helper(mContext).delete(entry.getUser().getId());
                        ShortcutDatabase.helper(mContext).delete(((Shortcut) entry).getId());
                    }
                }).start();
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the caller's thread. The receivers call it directly on the thread that delivers
     * their broadcast, while worker threads go through postNotifyDataChanged.
     */
    public void notifyDataChanged() {
        for (AppDataListener listener : mListeners) {
            listener.onDataChanged(this);
        }
    }

    /**
     * Posts to the main looper. With init true, every listener gets onInitComplete before the
     * usual onDataChanged.
     */
    private void postNotifyDataChanged(final boolean init) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (init) {
                    for (AppDataListener listener : mListeners) {
                        listener.onInitComplete();
                    }
                }
                notifyDataChanged();
            }
        });
    }

    public void checkSort() {
        int sort = AppConfig.sSort;
    }

    /**
     * Builds the full list on a worker thread. Stored user records are paired with installed
     * activities or stored shortcuts. Unpaired activities and shortcuts get new entries, and
     * unpaired records are deleted. Favorites are seeded on first run, then the list is sorted,
     * and onInitComplete plus onDataChanged are posted.
     */
    public void initAppInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = mContext.getPackageManager();
                ArrayList<UserApp> userApps = new ArrayList<>();
                synchronized (mLock) {
                    // The list is cleared in place, under the lock, before being refilled.
                    mAppEntries.clear();
                    List<ResolveInfo> list = Utils.getResolveInfo(mContext);
                    ResolveInfo[] resolveInfos = new ResolveInfo[list.size()];
                    list.toArray(resolveInfos);
                    List<Shortcut> shortcutList = ShortcutDatabase.helper(mContext).queryAll();
                    Shortcut[] shortcuts = new Shortcut[shortcutList.size()];
                    shortcutList.toArray(shortcuts);
                    List<UserApp> userList = UserDatabase.helper(mContext).queryAll();
                    // Hidden packages are removed before matching. A stored record for a hidden
                    // app therefore finds no match and is deleted at the end.
                    for (String hide : AppConfig.HIDE_PACKAGES) {
                        for (int i = 0; i < resolveInfos.length; i++) {
                            if (resolveInfos[i] == null) continue;
                            if (resolveInfos[i].activityInfo.packageName.equals(hide)) {
                                resolveInfos[i] = null;
                            }
                        }
                    }
                    // Each application record is paired with at most one activity, matched by
                    // package and activity name, and each shortcut record with one shortcut,
                    // matched by name. Paired items are set to null, so a second record for the
                    // same activity or name stays unmatched.
                    for (UserApp info : userList) {
                        boolean matched = false;
                        if (info.getType() == AppEntry.TYPE_APPLICATION) {
                            for (int i = 0; i < resolveInfos.length; i++) {
                                ResolveInfo resolveInfo = resolveInfos[i];
                                if (resolveInfo != null && info.getPackageName().equals(resolveInfo.activityInfo.packageName) && info.getActivityName().equals(resolveInfo.activityInfo.name)) {
                                    mAppEntries.add(new AppInfo(resolveInfo, info));
                                    matched = true;
                                    resolveInfos[i] = null;
                                    break;
                                }
                            }
                        } else {
                            String name = info.getShortcutName();
                            for (int i = 0; i < shortcuts.length; i++) {
                                Shortcut shortcut = shortcuts[i];
                                if (shortcut != null && shortcut.getName().equals(name)) {
                                    shortcut.setUser(info);
                                    mAppEntries.add(shortcut);
                                    matched = true;
                                    shortcuts[i] = null;
                                    break;
                                }
                            }
                        }
                        // Unmatched records are gathered here and deleted from the user database
                        // after the list is built.
                        if (!matched) userApps.add(info);
                    }
                    // Activities left without a stored record get an AppInfo built from the
                    // activity alone.
                    for (ResolveInfo resolveInfo : resolveInfos) {
                        if (resolveInfo != null) {
                            mAppEntries.add(new AppInfo(resolveInfo));
                        }
                    }
                    // Shortcuts left without a stored record get a new UserApp named after the
                    // shortcut.
                    for (Shortcut shortcut : shortcuts) {
                        if (shortcut != null) {
                            shortcut.setUser(new UserApp(shortcut.getName()));
                            mAppEntries.add(shortcut);
                        }
                    }
                }
                for (AppEntry entry : mAppEntries) {
                    if (entry.getType() == AppEntry.TYPE_APPLICATION) {
                        ((AppInfo) entry).getName(pm);
                    }
                }
                // The "init" flag makes this happen once per preference store. On that first run,
                // applications whose package is in PREVIOUS_FAVORITE_APPS are marked favorite and
                // written back before the flag is set.
                SharedPreferences sp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
                if (!sp.getBoolean("init", false)) {
                    ArrayList<AppEntry> list = new ArrayList<>();
                    for (AppEntry entry : mAppEntries) {
                        if (entry.getType() == AppEntry.TYPE_APPLICATION && AppConfig.PREVIOUS_FAVORITE_APPS.contains(entry.getPackageName())) {
                            entry.getUser().setFavorite(true);
                            list.add(entry);
                        }
                    }
                    UserDatabase.helper(mContext).update(list);
                    sp.edit().putBoolean("init", true).apply();
                }
                UserDatabase.helper(mContext).delete(userApps);
                sort();
                postNotifyDataChanged(true);
            }
        }).start();
    }

    /**
     * Returns the live list itself, not a copy, sorting it first if sort() has never run.
     */
    public ArrayList<AppEntry> getAppEntries() {
        synchronized (mLock) {
            if (!mIsSorted) sort();
            return mAppEntries;
        }
    }

    public void sort() {
        Collections.sort(mAppEntries, CompareTool.getComparator(AppConfig.sSort, mContext.getPackageManager()));
        mIsSorted = true;
    }

    /**
     * Returns a new list holding the favored entries in list order. It is sorted on its own only
     * while the main list has not yet been sorted.
     */
    public ArrayList<AppEntry> getFavorite() {
        synchronized (mLock) {
            ArrayList<AppEntry> entries = new ArrayList<>();
            for (AppEntry entry : mAppEntries) {
                if (entry.isFavored()) {
                    entries.add(entry);
                }
            }
            if (!mIsSorted) {
                Collections.sort(entries, CompareTool.getComparator(AppConfig.sSort,
                        mContext.getPackageManager()));
            }
            return entries;
        }
    }

    /**
     * Writes every entry's user record on a background thread.
     */
    public void updateDatabase() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserDatabase.helper(mContext).update(mAppEntries);
            }
        }).start();
    }

    /**
     * Only exact package names in HIDE_PACKAGES count as hidden.
     */
    private boolean shouldHide(String packageName) {
        for (String hide : AppConfig.HIDE_PACKAGES) {
            if (packageName.equals(hide)) return true;
        }
        return false;
    }

    /**
     * Returns the first application entry of the package, or null; shortcuts are never returned.
     */
    public AppEntry getAppInfo(String packageName) {
        for (AppEntry entry : mAppEntries) {
            if (entry.getType() == AppEntry.TYPE_APPLICATION && entry.getPackageName().equals(packageName))
                return entry;
        }
        return null;
    }

    /**
     * A key starting with "app:" is read as "package/activity", so "app:com.a/com.a.Main" gives
     * parts "com.a" and "com.a.Main". Such a key must contain a slash after the package. For any
     * other key, the first nine characters are dropped and the rest is compared with shortcut
     * activity names.
     */
    public AppEntry getAppEntry(String name) {
        if (name.startsWith("app:")) {
            String[] parts = name.substring(4).split("/");
            for (AppEntry entry : mAppEntries) {
                if (entry.getType() == AppEntry.TYPE_APPLICATION && entry.getPackageName().equals(parts[0])
                        && entry.getActivityName().equals(parts[1])) return entry;
            }
        } else {
            name = name.substring(9);
            for (AppEntry entry : mAppEntries) {
                if (entry.getType() == AppEntry.TYPE_SHORTCUT && entry.getActivityName()
                        .equals(name)) return entry;
            }
        }
        return null;
    }

    /**
     * Matches on the user record id and returns the first entry found, or null when none matches.
     */
    public AppEntry getAppEntry(int id) {
        for (AppEntry entry : mAppEntries) {
            if (entry.getUser().getId() == id) return entry;
        }
        return null;
    }
}
