/*
 * Hosts the launcher's home screen, switching among a home fragment, an app list fragment and an
 * add-apps fragment that all live in one activity and are shown or hidden by fragment
 * transactions. Each transition also fades a shade view over 500 ms. The shared mIsAnim flag is
 * set when a transition starts and cleared when the fade ends, and while it is set, key dispatch
 * and the home-key receiver ignore input. Fragments report grid-edge and sort-mode state through
 * EventBus events, which dispatchKeyEvent uses to block D-pad moves off the edge while sorting.
 * Key presses also feed a digit buffer that launches a separate dialog when it spells M5200VALUES,
 * and each app-list initialisation schedules an optional startup app.
 */
package com.selnolia.cnc.main;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.selnolia.cnc.R;
import com.selnolia.cnc.bean.AppEntry;
import com.selnolia.cnc.event.AnyEventType;
import com.selnolia.cnc.fragment.AddAppsFragment;
import com.selnolia.cnc.fragment.AppsFragment;
import com.selnolia.cnc.tool.AppDataListener;
import com.selnolia.cnc.tool.Utils;
import com.selnolia.custom.app.SelnoliaAppTool;
import com.selnolia.custom.log.MyLog;
import com.selnolia.custom.update.SelnoliaUpdate;
import com.selnolia.permissions.SelnoliaBoxPermissions;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CncActivity extends Activity implements AppDataListener {

    /**
     * Digit sequence compared with m5200Msg; shoutKey builds that buffer only from the keys 2, 5
     * and 8.
     */
    private final static String M5200VALUES = "2588";
    /**
     * Milliseconds without a key down after which the digit buffer is checked and cleared.
     */
    private final static int KEY_TIMEOUT = 4000;
    /**
     * Delay in milliseconds between the last onInitComplete and launching the startup app.
     */
    private final static int BOOTTIME = 4000;
    private final static int MSG_KEY_TIMEOUT = 1;
    private final static int BOOT = 2;
    /**
     * Set from SelnoliaBoxPermissions.isSmallLEDScreen in onCreate. When true, the activity also
     * starts a presentation activity, keeps the init view up for 3 s and runs the DPFouceActivity
     * check in onResume.
     */
    public static boolean isSELNOLIA_X = false;
    /**
     * Shared with DPFouceActivity: that activity sets it true and onResume clears it, so the two
     * never start each other in a loop.
     */
    public static boolean isBackTestActivity = true;
    public final static boolean canCustom = true;


    /**
     * Runs in a fixed order: the device check decides the presentation launch and init-view delay,
     * the app manager starts loading before the fragments are chosen, and the delayed tasks are
     * posted after the receiver is registered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSELNOLIA_X = SelnoliaBoxPermissions.isSmallLEDScreen(this);
        if (isSELNOLIA_X) {
            try {
                // Failures such as the target activity not being installed are caught, so the
                // launcher still opens.
                ComponentName cn = new ComponentName("com.selnolia.presentation", "com.selnolia.presentation.MainActivity");
                Intent intent = new Intent();
                intent.setComponent(cn);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setContentView(R.layout.activity_cnc);

        mInitView = findViewById(R.id.init_view);
        if (isSELNOLIA_X) {
            // Keeps the init view covering the screen for 3000 ms on the small-screen variant;
            // otherwise it is hidden at once.
            mInitHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInitView.setVisibility(View.GONE);
                }
            }, 3000);
        } else {
            mInitView.setVisibility(View.GONE);
        }
        // onDestroy unregisters this, so each register here pairs with one unregister.
        EventBus.getDefault().register(this);
        AppManager appManager = AppManager.getInstance(this);
        // The listener is attached before initAppInfo so that onInitComplete can reach this
        // activity; isInited keeps initialisation from running twice on the same manager.
        appManager.registerListener(this);
        if (!appManager.isInited()) {
            appManager.initAppInfo();
        }


        FragmentManager fragmentManager = getFragmentManager();
        // If the Launcher/res directory exists in internal storage, the CUSTOMHOME fragment and
        // its container are used; otherwise the HOME fragment and the standard container are
        // shown.
        File customResDir = new File(this.getFilesDir() + "/Launcher/res");
        if (customResDir.exists()){
            mHomeFragment = fragmentManager.findFragmentByTag("CUSTOMHOME");
            findViewById(R.id.fl_custom_fragment).setVisibility(View.VISIBLE);
            findViewById(R.id.fl_fragment).setVisibility(View.GONE);
        }else {
            mHomeFragment = fragmentManager.findFragmentByTag("HOME");
            findViewById(R.id.fl_custom_fragment).setVisibility(View.GONE);
            findViewById(R.id.fl_fragment).setVisibility(View.VISIBLE);
        }

        // The fragments are looked up by tag, not created here, and the first transaction shows
        // home and hides the other two.
        mAppsFragment = (AppsFragment) fragmentManager.findFragmentByTag("APPS");
        mAddAppsFragment = (AddAppsFragment) fragmentManager.findFragmentByTag("ADDAPPS");
        getFragmentManager().beginTransaction().show(mHomeFragment).hide(mAppsFragment).hide(mAddAppsFragment).commit();
        registerReceiver();
        // Opens the setup wizard after 2000 ms on the small-screen variant, or after 100 ms
        // otherwise.
        mInitHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SelnoliaAppTool.openUpwizard(CncActivity.this);
            }
        }, isSELNOLIA_X ? 2000 : 100);

        new SelnoliaBoxPermissions(this).checkPermissionsOnlyPictrue(this, null, null);

        // A failure fetching the update image is caught, so it cannot abort onCreate.
        try {
            new SelnoliaUpdate(this, 0).getImg();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores flags posted by the fragments, keyed by message text; events with any other message
     * change nothing. For example, a message isFirst with flag true lets dispatchKeyEvent swallow
     * D-pad left while sorting.
     */
    @Subscribe
    public void onEvent(AnyEventType event) {
        if (event.getMessage().equals("isEditSort")) {
            isEditSort = event.getFlag();
        }
        if (event.getMessage().equals("isLast")) {
            isLast = event.getFlag();
        }
        if (event.getMessage().equals("isFirst")) {
            isFirst = event.getFlag();
        }
        if (event.getMessage().equals("isFirstRow")) {
            isFirstRow = event.getFlag();
        }
        if (event.getMessage().equals("downEnable")) {
            isDownEnable = event.getFlag();
        }
    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, whose reason extra is homekey when Home is pressed.
     * The pressHomeKey event is posted even during a transition, but the fragment switch is
     * skipped while mIsAnim is set.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mHomeKeyEventReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                final String reason = intent.getStringExtra("reason");
                if (TextUtils.equals(reason, "homekey")) {
                    EventBus.getDefault().post(new AnyEventType("pressHomeKey"));
                    if (mIsAnim) {
                        return;
                    }
                    // Only the return matching the screen that is showing runs, and each return
                    // uses its own animator pair.
                    if (mIsApp) {
                        backToHome();
                    }
                    if (mIsAddApp) {
                        addAppBackToHome();
                    }

                } else if (TextUtils.equals(reason, "recentapps")) {

                }
            }
        };
        registerReceiver(mHomeKeyEventReceiver, filter);
    }

    /**
     * Makes the window full-screen before super.onResume runs.
     */
    @Override
    protected void onResume() {
        Utils.fullScreen(getWindow().getDecorView());
        super.onResume();
        Log.v("bob", "CNCActivity  isBackTestActivity = " + isBackTestActivity);
        // Trace: on the first resume the flag is true, so nothing starts and the flag becomes
        // false. A later resume sees false and starts DPFouceActivity, which sets the flag true
        // and finishes. The resume after that sees true, starts nothing and clears the flag again.
        if (isSELNOLIA_X) {
            if (!isBackTestActivity) {
                startActivity(new Intent(this, DPFouceActivity.class));
            }
            isBackTestActivity = false;
        }
    }

    /**
     * Returning false means no options menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Sets the mode flags first so the home key and back key act on the apps screen; mIsAnim stays
     * true until the 500 ms shade fade to alpha 1 ends.
     */
    public void enterApps() {
        mIsApp = true;
        mIsAddApp = false;
        mIsAnim = true;
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.app_in, R.animator.home_out).show(mAppsFragment).hide(mHomeFragment).commit();
        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.shade), "alpha", 1);
        animator.addListener(animatorListener);
        animator.setDuration(500).start();
    }

    /**
     * Like enterApps, but hides both home and the app list and uses the bottom-in and top-out
     * animators.
     */
    public void enterAddApps() {
        mIsApp = false;
        mIsAddApp = true;
        mIsAnim = true;
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_bottom_in, R.animator.fragment_top_out).show(mAddAppsFragment).hide(mHomeFragment).hide(mAppsFragment).commit();
        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.shade), "alpha", 1);
        animator.addListener(animatorListener);
        animator.setDuration(500).start();
    }

    /**
     * Uses commitAllowingStateLoss, so a call arriving after state is saved, as from the home-key
     * receiver, does not throw as commit would. The shade fades back to alpha 0.
     */
    public void backToHome() {
        mIsApp = false;
        mIsAddApp = false;
        mIsAnim = true;
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.home_in, R.animator.app_out).show(mHomeFragment).hide(mAppsFragment).hide(mAddAppsFragment).commitAllowingStateLoss();
        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.shade), "alpha", 0);
        animator.addListener(animatorListener);
        animator.setDuration(500).start();
    }

    /**
     * Same as backToHome, but with the top-in and bottom-out animators that reverse enterAddApps.
     */
    public void addAppBackToHome() {
        mIsApp = false;
        mIsAddApp = false;
        mIsAnim = true;
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_top_in, R.animator.fragment_bottom_out).show(mHomeFragment).hide(mAppsFragment).hide(mAddAppsFragment).commitAllowingStateLoss();
        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.shade), "alpha", 0);
        animator.addListener(animatorListener);
        animator.setDuration(500).start();
    }

    /**
     * Shared by every shade fade. onAnimationEnd is the only place mIsAnim is cleared, and
     * clearing it re-enables key handling.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            mIsAnim = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mIsAnim = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };


    /**
     * For a zh locale, tries the first weather package and falls back to the second; other locales
     * try only the second. If none is installed nothing happens, and launch errors are caught.
     */
    public void enterWeatherActivity() {
        try {
            if (getResources().getConfiguration().locale.getLanguage().equals("zh")) {
                if (SelnoliaAppTool.isInstall(this, "com.selnolia.weather.china")) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.selnolia.weather.china", "com.selnolia.weather.ChinaWeatherActivity"));
                    startActivity(intent);
                } else if (SelnoliaAppTool.isInstall(this, "com.selnolia.weather")) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.selnolia.weather", "com.selnolia.weather.activity.WeatherActivity"));
                    startActivity(intent);
                }
            } else {
                if (SelnoliaAppTool.isInstall(this, "com.selnolia.weather")) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.selnolia.weather", "com.selnolia.weather.activity.WeatherActivity"));
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each completion removes any pending BOOT message and posts a new one BOOTTIME ms later.
     * Repeated completions within 4 s therefore launch the startup app once, 4 s after the last
     * one.
     */
    @Override
    public void onInitComplete() {
        MyLog.v("onInitComplete ----------- 0");
        mHandler.removeMessages(BOOT);
        mHandler.sendEmptyMessageDelayed(BOOT, BOOTTIME);
    }

    @Override
    public void onDataChanged(AppManager appManager) {
    }

    /**
     * Releases what onCreate took: the AppManager listener, the manager itself, the home-key
     * receiver and the EventBus registration.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager appManager = AppManager.getInstance(this);
        appManager.unregisterListener(this);
        appManager.destroy();
        unregisterReceiver(mHomeKeyEventReceiver);
        EventBus.getDefault().unregister(this);

    }

    /**
     * While a transition runs, every key is consumed and dropped. Otherwise each key down goes
     * first to shoutKey, and Back is always consumed: from the app list it goes home, and on the
     * add-apps screen it is passed to subscribers as clickBack.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mIsAnim) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            shoutKey(event);
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (mAppsFragment != null && !mAppsFragment.isHidden()) {
                    backToHome();
                }
                if (mAddAppsFragment != null && !mAddAppsFragment.isHidden()) {
                    EventBus.getDefault().post(new AnyEventType("clickBack"));
                }
                return true;
            }

            // While sorting, D-pad moves that would leave the grid are consumed: up on the first
            // row, left on the first item, right on the last item, and down when downEnable is
            // false.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && isEditSort && isFirstRow) {
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && isEditSort && isFirst) {
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && isEditSort && isLast) {
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && isEditSort && !isDownEnable) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // Collects digit keys; entering 2588 within the timeout opens the key installation dialog.
    public void shoutKey(KeyEvent event) {
        // Each key down restarts the timeout, so the buffer is checked once keys stop for
        // KEY_TIMEOUT ms.
        mHandler.removeMessages(MSG_KEY_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_KEY_TIMEOUT, KEY_TIMEOUT);
        // Only 2, 5 and 8 are appended; other keys leave the buffer unchanged, and a match is
        // checked only when an 8 arrives. Example: keys 2,5,8,8 spell 2588 on the last 8 and open
        // at once, while 2,2,5,8,8 give 22588, which never matches and is cleared only on timeout.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_2:
                m5200Msg += "2";
                break;
            case KeyEvent.KEYCODE_5:
                m5200Msg += "5";
                break;
            case KeyEvent.KEYCODE_8:
                m5200Msg += "8";
                if (m5200Msg.equals(M5200VALUES)) {
                    open2588();
                }
                break;
        }
    }


    /**
     * Runs the delayed init-view and setup-wizard tasks posted in onCreate.
     */
    private Handler mInitHandler = new Handler();
    /**
     * Record which non-home screen is showing, for the home-key receiver. After any transition
     * method, at most one of the two is true.
     */
    private boolean mIsApp = false;
    private boolean mIsAddApp = false;
    private boolean mIsAnim = false;
    private View mInitView = null;
    private Fragment mHomeFragment;
    private AppsFragment mAppsFragment;
    private AddAppsFragment mAddAppsFragment;
    private BroadcastReceiver mHomeKeyEventReceiver;
    /**
     * Edge and sort state copied from fragment events by onEvent; isFirst starts true and the rest
     * start false.
     */
    private boolean isEditSort = false;
    private boolean isLast = false;
    private boolean isFirst = true;
    private boolean isFirstRow = false;
    private boolean isDownEnable = false;

    /**
     * Digit buffer built by shoutKey and reset only by open2588.
     */
    private String m5200Msg = "";

    /**
     * Handles two messages. The key timeout checks and clears the digit buffer. BOOT opens the
     * saved startup app unless its id is -2, the default CncApplication reads when no startup
     * preference is saved; an id with no matching entry is skipped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_KEY_TIMEOUT:
                    open2588();
                    break;
                case BOOT:
                    MyLog.v("BOOT ----------- 0");
                    if (AppConfig.sStartupUserId != -2) {
                        AppEntry entry = AppManager.getInstance(CncActivity.this).getAppEntry(AppConfig.sStartupUserId);
                        if (entry != null) {
                            Utils.openAppWithCheckLock(CncActivity.this, entry);
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Cancels any pending timeout, starts the dialog activity as a new task only on an exact
     * match, and clears the buffer in every case so the next sequence starts empty.
     */
    private void open2588() {
        mHandler.removeMessages(MSG_KEY_TIMEOUT);
        if (m5200Msg.equals(M5200VALUES)) {
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.selnolia.key.installation", "com.selnolia.key.installation.activity.DialogActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        m5200Msg = "";
    }
}
