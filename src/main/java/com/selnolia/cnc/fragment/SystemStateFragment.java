/*
 * Shows a status-bar strip of tiles for the live system states (Wi-Fi, Ethernet, Bluetooth, USB
 * storage and a DAC audio output), and opens the matching system screen when a tile is clicked.
 * Broadcast receivers set up in onCreate, plus a refresh in onResume, toggle the network,
 * Bluetooth and storage tiles; storage checks run on worker threads and report back through the
 * handler's message codes. When a storage device holds a Launcher/res folder with a usable
 * config.txt, copyIcon copies it into the app's files directory, records each app entry in the
 * "priv" preferences and restarts the app, and onCreateView then loads the copied icons. On DAC
 * models a repeating task polls the audio switch while the fragment is between onResume and
 * onStop.
 */
package com.selnolia.cnc.fragment;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selnolia.cnc.R;
import com.selnolia.cnc.bean.CustomUIBean;
import com.selnolia.cnc.main.SystemOpener;
import com.selnolia.cnc.tool.FileUtils;
import com.selnolia.cnc.tool.Utils;
import com.selnolia.cnc.tool.ViewFinder;
import com.selnolia.cnc.tool.SelnoliaToast;
import com.selnolia.permissions.SelnoliaBoxPermissions;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.lic.tool.others.TaskTimer;

import selnolia.device.ZDevice;
import selnolia.model.BoxModel;

public class SystemStateFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, View.OnHoverListener {

    /**
     * Both receivers are registered on the activity in onCreate and unregistered in onDestroy, so
     * they stay active for the fragment's whole life, not only while it is visible.
     */
    BroadcastReceiver mSystemReceiver;
    BroadcastReceiver mStorageReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered without a handler, so onReceive runs on the main thread and may touch the
        // views directly.
        mSystemReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Either network action refreshes both the Wi-Fi and Ethernet tiles, because one
                // connectivity change can affect either link.
                if (action.equals("android.net.conn.CONNECTIVITY_CHANGE") ||
                        action.equals("android.net.wifi.STATE_CHANGE")) {
                    updateNetState(context);
                } else if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                    updateBluetoothState();
                }
            }
        };
        IntentFilter systemfilter = new IntentFilter();
        systemfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        systemfilter.addAction("android.net.wifi.STATE_CHANGE");
        systemfilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        getActivity().registerReceiver(mSystemReceiver, systemfilter);

        mStorageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Device enumeration runs on a worker thread; updateStorageState reports its
                // result through the handler rather than touching views itself.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        updateStorageState(context);
                    }
                }).start();
            }
        };
        IntentFilter storageFilter = new IntentFilter();
        storageFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        storageFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        storageFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media mount and removal broadcasts carry a file: URI as their data, so without this
        // scheme the filter would match none of them.
        storageFilter.addDataScheme("file");
        getActivity().registerReceiver(mStorageReceiver, storageFilter);
        // Read once per creation; onResume uses it to decide whether to start the DAC poll, and
        // isAndroid9 picks where onTask reads the switch from.
        isDacMode=SelnoliaBoxPermissions.isDacAudioModel(getContext());
        isAndroid9=Build.VERSION.SDK_INT>=Build.VERSION_CODES.P;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_system_state, null);
        new ViewFinder(v)
                .find(R.id.bluetooth_layout)
                .setOnClickListener(this)
                .setOnFocusChangeListener(this)
                .setOnHoverListener(this)
                .find(R.id.wifi_layout)
                .setOnClickListener(this)
                .setOnFocusChangeListener(this)
                .setOnHoverListener(this)
                .find(R.id.storage_layout)
                .setOnClickListener(this)
                .setOnFocusChangeListener(this)
                .setOnHoverListener(this)
                .find(R.id.ethernet_layout)
                .setOnClickListener(this)
                .setOnFocusChangeListener(this)
                .setOnHoverListener(this)
                .find(R.id.power_layout)
                .setOnClickListener(this)
                .setOnFocusChangeListener(this)
                .setOnHoverListener(this);
        // This is the directory copyIcon fills from a storage device; any icon file missing here
        // leaves that tile with its layout default.
        String path = getActivity().getFilesDir() + "/Launcher/res";
        File fileWifi=new File(path,"icon_wifi.png");
        File fileEthernet=new File(path,"icon_ethernet.png");
        File fileStorage=new File(path,"icon_storage.png");
        File fileBluetooth=new File(path,"icon_bluetooth.png");

        setIconImage(fileWifi, (ImageView) v.findViewById(R.id.iv_wifi));
        setIconImage(fileEthernet, (ImageView) v.findViewById(R.id.iv_ethernet));
        setIconImage(fileStorage, (ImageView) v.findViewById(R.id.iv_storage));
        setIconImage(fileBluetooth, (ImageView) v.findViewById(R.id.iv_bluetooth));
        return v;
    }

    private void setIconImage(File file, ImageView image) {
        if (file.exists()) {
                // Disk caching is off so an icon overwritten by a later import is read fresh from
                // the file; the loop count of 1 plays an animated icon once.
                Glide.with(getActivity()).load(file)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new GlideDrawableImageViewTarget(image, 1));
        }
    }
    /**
     * The five tiles wired in onCreateView all route here; each opens its own system screen, and
     * the focus and hover callbacks below do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bluetooth_layout:
                SystemOpener.getOpener(getActivity()).openBluetooth();
                break;
            case R.id.ethernet_layout:
                SystemOpener.getOpener(getActivity()).openEthernet();
                break;
            case R.id.power_layout:
                SystemOpener.getOpener(getActivity()).openPower();
                break;
            case R.id.storage_layout:
                SystemOpener.getOpener(getActivity()).openStorage();
                break;
            case R.id.wifi_layout:
                SystemOpener.getOpener(getActivity()).openWifi();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        // Returning false leaves the hover event unconsumed, so the view's default hover handling
        // still runs.
        return false;
    }
    /**
     * Worker threads post these codes instead of changing views: 111 shows the "no apps" toast,
     * 222 shows the storage tile, 333 hides it.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==111) {

                SelnoliaToast.toast(getContext(),R.string.no_has_apps);
            }else if (msg.what==222) {
                getView().findViewById(R.id.storage_layout).setVisibility(View.VISIBLE);
            } else if (msg.what==333) {
                getView().findViewById(R.id.storage_layout).setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Every resume re-reads all states directly rather than waiting for the next broadcast;
        // storage is again checked off the main thread.
        updateNetState(getActivity());
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateStorageState(getActivity());
            }
        }).start();
        updateBluetoothState();
        // Only DAC models poll the audio switch; onStop cancels the poll and the next resume
        // schedules it again.
        if (isDacMode) {
            taskTimer.cancel();
            taskTimer.schedule(0, 2000);
        }
    }

    TaskTimer taskTimer =new TaskTimer() {
        @Override
        protected void onTask() {
            // On Android 9 and later the switch comes from the system setting: null or "HDMI"
            // hides the tile, any other value shows it. Earlier versions show it only when the
            // property parses to 1, so a missing property (default 0) hides it.
            boolean dac=false;
            if (isAndroid9) {
                String switchSource=Settings.System.getString(getActivity().getContentResolver(),"selnolia_switch_source");
                dac = switchSource != null && !switchSource.equals("HDMI");
            } else {
                dac=getSystemProperties_INT("persist.dac.audio.switch", 0) == 1;
            }
            boolean finalDac = dac;
            // onTask does the reads off the view; the visibility change is handed to the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getView().findViewById(R.id.dac_layout).setVisibility(finalDac ?View.VISIBLE : View.GONE);
                }
            });
        }
    };

    boolean isDacMode=false;
    private boolean isAndroid9=false;

    /**
     * Each network tile is visible exactly while its link is connected.
     */
    private void updateNetState(Context context) {
        boolean wifiConnect = Utils.isWifiConnected(context);
        getView().findViewById(R.id.wifi_layout).setVisibility(wifiConnect ? View.VISIBLE : View.GONE);
        boolean etheConnect = Utils.isEthernetConnected(context);
        getView().findViewById(R.id.ethernet_layout).setVisibility(etheConnect ? View.VISIBLE : View.GONE);
    }

    private void updateStorageState(Context context) {
        // The storage tile is shown when the device list is non-empty; with no devices it is
        // hidden and no import is tried.
        boolean usbConnect = BoxModel.getModel(context, BoxModel.getBoxModel(context)).getDeviceList(2, false).size() > 0;
        if (usbConnect) {
            handler.sendEmptyMessage(222);
        } else {
            handler.sendEmptyMessage(333);
        }
        // Both homes hold a status bar; the stock home's, created in either mode, imports the stick once
        if (usbConnect && getParentFragment() instanceof HomeFragment) {
           copyIcon(context);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one copyIcon uses when storage permission is missing; only a grant
        // retries the import, which then rescans every device.
        if (requestCode==1&&grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED) {
            copyIcon(getContext());
        }
    }

    private void copyIcon(Context context) {
        // The whole import, including the sleeps and the final exit, runs on its own thread.
        new Thread(()->{
            Gson gson = new Gson();
            String path;
            File file;
            ArrayList<ZDevice> deviceList = BoxModel.getModel(context,BoxModel.getBoxModel(context)).getDeviceList(2, false);
            // Devices are tried in list order; the first one that copies successfully ends the
            // process, so later devices are not reached.
            for (int i = 0; i < deviceList.size(); i++) {
                try {
                    path = deviceList.get(i).getPath() + "/Launcher/res";
                    file = new File(path);
                    if (file.exists()) {
                        // Without the permission, the request below is made and the thread returns
                        // at once, abandoning the remaining devices until
                        // onRequestPermissionsResult runs.
                        if (Utils.hasExternalStoragePermission(context)) {
                            String jsonString = FileUtils.readTxt(path + "/config.txt");
                            // Gson returns null for empty input, which is treated the same as a
                            // missing config: toast and move on to the next device.
                            CustomUIBean custom = gson.fromJson(jsonString, CustomUIBean.class);
                            if (custom == null) {
                                handler.sendEmptyMessage(111);
                                Log.i("zxs", "未配置txt");
                                continue;
                            }
                            List<CustomUIBean.AppsBean> apps = custom.getApps();
                            Boolean isHasApps = false;
                            // The config must contain an entry whose package is exactly "APPS",
                            // otherwise the device is skipped with the same toast.
                            for (int j = 0; j < apps.size(); j++) {
                                if ("APPS".equals(apps.get(j).getPackageX())) {
                                    isHasApps = true;
                                    break;
                                }
                            }
                            if (!isHasApps) {
                                Log.i("zxs", "未配置APPS");
                                handler.sendEmptyMessage(111);
                                continue;
                            }
                            // The check treats a return of 0 as success; any other result leaves
                            // the preferences untouched and falls through to the next device.
                            if (FileUtils.copy(path, context.getFilesDir() + "/Launcher/res/")==0) {
                                Log.i("zxs", "拷贝成功");
                                SharedPreferences priv=getActivity().getSharedPreferences("priv",Context.MODE_PRIVATE);
                                // Titles are taken from the copy now in the files directory, which
                                // is the config the relaunched app will use.
                                String json = FileUtils.readTxt(context.getFilesDir() + "/Launcher/res/config.txt");
                                CustomUIBean customUIBean = gson.fromJson(json, CustomUIBean.class);
                                List<CustomUIBean.AppsBean> copiedApps = customUIBean.getApps();
                                // Keys are one-based: three apps give title_text1..3,
                                // subtitle_text1..3 and start_app1..3, nine separate applies.
                                for (int j = 1; j <= copiedApps.size(); j++) {
                                    priv.edit().putString("title_text" + j, copiedApps.get(j - 1).getTitle()).apply();
                                    try {
                                        // Each write is followed by a 200 ms pause, so three apps
                                        // spend about 1.8 s here before the relaunch.
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    priv.edit().putString("subtitle_text" + j, copiedApps.get(j - 1).getSubtitle()).apply();
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    priv.edit().putString("start_app" + j, copiedApps.get(j - 1).getPackageX()).apply();
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Schedule a relaunch in one second, then exit the process
                                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                                PendingIntent restartIntent = PendingIntent.getActivity(context, 0, intent, 0);

                                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
                                System.exit(0);
                            }

                        } else {
                            // Request code 1 ties the answer back to onRequestPermissionsResult.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            return;
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    continue;
                }
            }
        }).start();
    }

    private void updateBluetoothState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth hardware has no default adapter, so the tile stays hidden.
        boolean enable = adapter != null && adapter.isEnabled();
        getView().findViewById(R.id.bluetooth_layout).setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads a system property by running getprop and parsing its first output line as an integer.
     */
    public  int getSystemProperties_INT(String strKey, int defaultValue){

        Runtime runtime = Runtime.getRuntime();
        Process proc = null;
        try {
            proc = runtime.exec("getprop " + strKey);

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(proc.getInputStream()));
            String value = in.readLine();
            // No output or a blank line gives the default; for example an unset property prints an
            // empty line and yields defaultValue.
            if (value != null && !value.trim().equals("")) {
                // Non-numeric output such as "on" throws NumberFormatException, which is caught
                // below and also yields defaultValue.
                return Integer.valueOf(value);
            } else {
                return defaultValue;
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // Ends the process and closes its streams, the reader's too.
            if (proc != null) proc.destroy();
        }
        return defaultValue;
    }

    @Override
    public void onStop() {
        // Stops the DAC poll while the fragment is not visible.
        taskTimer.cancel();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Pairs with the two registrations in onCreate.
        getActivity().unregisterReceiver(mSystemReceiver);
        getActivity().unregisterReceiver(mStorageReceiver);
        super.onDestroy();
    }
}
