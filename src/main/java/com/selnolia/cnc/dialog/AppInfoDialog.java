/*
 * Dialog of actions for one app or shortcut entry: mark or unmark it as the startup target,
 * uninstall the app or remove the shortcut, and clear the app's data. onCreate picks a layout and
 * button labels from the entry type, the install flags and whether the entry's user id equals
 * AppConfig.sStartupUserId. The startup choice lives both in that static field and in the config
 * preferences under startup, and each change is followed by AppManager.notifyDataChanged and the
 * optional listener. Every button closes the dialog after acting.
 */
package com.selnolia.cnc.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.selnolia.cnc.R;
import com.selnolia.cnc.bean.AppEntry;
import com.selnolia.cnc.bean.AppInfo;
import com.selnolia.cnc.bean.Shortcut;
import com.selnolia.cnc.bean.UserApp;
import com.selnolia.cnc.db.UserDatabase;
import com.selnolia.cnc.main.AppConfig;
import com.selnolia.cnc.main.AppManager;
import com.selnolia.cnc.tool.Utils;
import com.selnolia.cnc.tool.ViewFinder;
import com.selnolia.cnc.tool.SelnoliaToast;

public class AppInfoDialog extends Dialog implements View.OnClickListener {

    private Activity mActivity;
    private AppEntry mAppEntry;

    public AppInfoDialog(Activity context, AppEntry appEntry) {
        super(context, R.style.defaultDialog);
        this.mActivity = context;
        this.mAppEntry = appEntry;
    }

    public void setOnOperateListener(OnOperateListener onOperateListener){
        mOnOperateListener = onOperateListener;
    }

    /**
     * Optional; onClick checks it for null before reporting a startup change.
     */
    private OnOperateListener mOnOperateListener = null;

    public interface OnOperateListener{
        void onSetupChanged(int oldUserId, int newUserId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed before the layout is set, so both branches label the boot-up button the same
        // way.
        int bootUpLabel = mAppEntry.getUser().getId() == AppConfig.sStartupUserId
                ? R.string.cancel_boot_up : R.string.set_boot_up;
        if (mAppEntry.getType() == AppEntry.TYPE_APPLICATION) {
            String version;
            try {
                PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(mAppEntry.getPackageName(), 0);
                version = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // If the package is gone, a placeholder version is shown instead of failing.
                version = "1.0.0";
            }
            // Assumes every application-type entry is an AppInfo, since the flags come from its
            // ResolveInfo.
            int flags = ((AppInfo) mAppEntry).getResolveInfo().activityInfo.applicationInfo.flags;
            // a system app counts as uninstallable only once it has been updated
            boolean uninstallable = (flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
            // Example: a user app has FLAG_SYSTEM clear, so it gets dialog_app_info and a visible
            // uninstall button; a system app with FLAG_SYSTEM set and FLAG_UPDATED_SYSTEM_APP
            // clear gets dialog_private_app_info and the button is hidden.
            setContentView(uninstallable ? R.layout.dialog_app_info : R.layout.dialog_private_app_info);
            new ViewFinder(getWindow()).find(ViewFinder.TextFinder.class, R.id.tv_name)
                    .setText(mAppEntry.getName(getContext().getPackageManager()))
                    .findText(R.id.bt_boot_up).setText(bootUpLabel).setOnClickListener(this)
                    .find(R.id.bt_uninstall).setVisibility(uninstallable ? View.VISIBLE : View.GONE).setOnClickListener(this)
                    .find(R.id.bt_clean_data).setOnClickListener(this)
                    .find(ViewFinder.TextFinder.class, R.id.tv_version).setText("v" + version);
        } else {
            // Shortcuts reuse the private layout: the uninstall button becomes remove shortcut,
            // clear data is hidden and the version line just reads shortcut.
            setContentView(R.layout.dialog_private_app_info);
            new ViewFinder(getWindow())
                    .find(ViewFinder.TextFinder.class, R.id.tv_name)
                    .setText(mAppEntry.getName(getContext().getPackageManager())).findText(R.id.bt_boot_up)
                    .setText(bootUpLabel).setOnClickListener(this).find(ViewFinder.TextFinder.class, R.id.bt_uninstall)
                    .setText(R.string.remove_shortcut).setOnClickListener(this)
                    .find(R.id.bt_clean_data).setVisibility(View.GONE)
                    .find(ViewFinder.TextFinder.class, R.id.tv_version)
                    .setText(R.string.shortcut);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key closes the dialog; the event is still passed on to Dialog.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU) {
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_boot_up:
                // Kept so the listener receives both the previous and the new startup id.
                int oldStartupUserId = AppConfig.sStartupUserId;
                UserApp user = mAppEntry.getUser();
                if (user.getId() == AppConfig.sStartupUserId) {
                    // -2 marks that no entry is the startup target; the stored key is removed as
                    // well.
                    AppConfig.sStartupUserId = -2;
                    getContext().getSharedPreferences("config", Context.MODE_PRIVATE)
                            .edit().remove("startup").apply();
                    ((Button) v).setText(R.string.set_boot_up);
                } else {
                    // A user that was never saved has id -1, so it is inserted first to get a real
                    // id that the preference can point at.
                    if (mAppEntry.getUser().getId() == -1) {
                        user.setId((int) UserDatabase.helper(getContext()).insert(user));
                    }
                    AppConfig.sStartupUserId = user.getId();
                    getContext().getSharedPreferences("config", Context.MODE_PRIVATE)
                            .edit().putInt("startup", user.getId()).apply();
                    ((Button) v).setText(R.string.cancel_boot_up);
                }
                AppManager.getInstance(getContext()).notifyDataChanged();
                if (mOnOperateListener != null) {
                    mOnOperateListener.onSetupChanged(oldStartupUserId, AppConfig.sStartupUserId);
                }
                break;
            case R.id.bt_uninstall:
                if (mAppEntry.getType() == AppEntry.TYPE_APPLICATION) {
                    Utils.unInstall(getContext(), mAppEntry.getPackageName());
                } else {
                    // Assumes a non-application entry is a Shortcut; the toast appears only when
                    // removeShortcut reports success.
                    if (AppManager.getInstance(getContext()).removeShortcut(((Shortcut) mAppEntry).getName())) {
                        SelnoliaToast.toast(mActivity,R.string.shortcut_has_remove);
                    }
                }
                break;
            case R.id.bt_clean_data:
                Utils.clearAppData(getContext(), mAppEntry.getPackageName(), true, true);
                break;
        }
        // Reached for every button, so each action closes the dialog.
        dismiss();
    }
}
