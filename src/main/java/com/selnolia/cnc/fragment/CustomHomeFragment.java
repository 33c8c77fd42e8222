/*
 * Builds a TV-style launcher home screen of six focusable tiles, plus a down arrow and a weather
 * area, and reacts to their focus and clicks. Artwork comes from fixed-name PNG files under the
 * app's files directory: each tile shows a normal image when unfocused, a selected image when
 * focused, and the focused tile's full background image. Title texts and optional per-tile launch
 * targets come from the private SharedPreferences file "priv", keyed by tile number 1 to 5.
 * onCreateView wires everything and registers with EventBus, onEvent toggles the arrow and weather
 * area, and onDestroy releases helpers and unregisters.
 */
package com.selnolia.cnc.fragment;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.Picasso;
import com.selnolia.cnc.R;
import com.selnolia.cnc.event.AnyEventType;
import com.selnolia.cnc.main.CncActivity;
import com.selnolia.cnc.main.SystemOpener;
import com.selnolia.cnc.tool.AppUtils;
import com.selnolia.cnc.tool.Utils;
import com.selnolia.cnc.tool.ViewFinder;
import com.selnolia.cnc.tool.WeatherManager;
import com.selnolia.custom.net.SelnoliaNetStatusTool;
import com.selnolia.custom.time.SelnoliaTimeInfo;
import com.selnolia.custom.time.SelnoliaTimeTool;
import com.selnolia.custom.weather.ZidoWeather;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the focus, click and hover listeners itself, so one instance handles every tile; the
 * shared file field and the two id fields below carry state between those callbacks.
 */
public class CustomHomeFragment extends Fragment implements View.OnFocusChangeListener, View.OnClickListener, View.OnHoverListener {

    /**
     * START_APP is a key prefix: a tile number 1 to 5 is appended, so the music tile reads
     * "start_app3".
     */
    public static final String START_APP = "start_app";
    public static final String TITLE_TEXT = "title_text";
    public static final String SUBTITLE_TEXT = "subtitle_text";
    private final static int ANIM_DURATION = 2300;
    private Handler mHandler = new Handler();
    private ViewFinder finder;
    private TextView mTitle;
    private TextView mSubTitle;
    private NavigationRunnable mNavRunnable;
    /**
     * Id of the tile last passed through selectNavigation; it is -1 until the first one, so the
     * first selection always runs.
     */
    private int mFocusNavigationId = -1;
    private ImageView mNavigationImg;
    private ImageView mNavigationImg_poster;
    private ImageView mNavigationImg_music;
    private ImageView mNavigationImg_app;
    private ImageView mNavigationImg_set;
    /**
     * Scratch field written by both onFocusChange and setIcon just before each Glide load; it
     * holds null for the browser tile.
     */
    private File file;
    private ImageView arrowDown;
    private LinearLayout weatherLayout;
    private ImageView weatherIconWorld;
    private ImageView weatherIconChina;
    private TextView localCity;
    private TextView cityTemp;
    private File background1;
    private File background2;
    private File background3;
    private File background4;
    private File background5;
    private File first_front_png;
    private File second_front_png;
    private File third_front_png;
    private File fourth_front_png;
    private File fifth_front_png;
    private File first_below_png;
    private File second_below_png;
    private File third_below_png;
    private File fourth_below_png;
    private File fifth_below_png;
    /**
     * Directory holding all artwork: the app's files directory plus "/Launcher/res". Files are
     * looked up by fixed names, such as "3_selected.png" for the music tile.
     */
    private String path;
    private SharedPreferences priv;
    private SelnoliaTimeTool selnoliaTimeTool = null;
    /**
     * Last tile whose text was applied by setName; onHiddenChanged gives it focus again. -1 means
     * none yet.
     */
    private int selectedId = -1;
    private WeatherManager mWeatherManager = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_custom, container, false);
        // Registered here and unregistered in onDestroy; the two posts at the end of this method
        // reach onEvent only because of this registration.
        EventBus.getDefault().register(this);
        priv = getActivity().getSharedPreferences("priv", Context.MODE_PRIVATE);
        path = getActivity().getFilesDir() + "/Launcher/res";
        finder = new ViewFinder(v);
        mNavigationImg = (ImageView) finder.findView(R.id.navigation_img);
        mNavigationImg_poster = (ImageView) finder.findView(R.id.navigation_img_1);
        mNavigationImg_music = (ImageView) finder.findView(R.id.navigation_img_2);
        mNavigationImg_app = (ImageView) finder.findView(R.id.navigation_img_3);
        mNavigationImg_set = (ImageView) finder.findView(R.id.navigation_img_4);
        ImageView logo_img = (ImageView) finder.findView(R.id.logo_img);
        // Background images 1 to 5 pair with the media center, poster wall, music, apps and
        // settings tiles in that order, the same numbering used by setName and the priv keys.
        background1 = new File(path, "1_background.png");
        background2 = new File(path, "2_background.png");
        background3 = new File(path, "3_background.png");
        background4 = new File(path, "4_background.png");
        background5 = new File(path, "5_background.png");
        File logo = new File(path, "zd_logo.png");
        first_front_png = new File(path, "1_selected.png");
        second_front_png = new File(path, "2_selected.png");
        third_front_png = new File(path, "3_selected.png");
        fourth_front_png = new File(path, "4_selected.png");
        fifth_front_png = new File(path, "5_selected.png");
        first_below_png = new File(path, "1_normal.png");
        second_below_png = new File(path, "2_normal.png");
        third_below_png = new File(path, "3_normal.png");
        fourth_below_png = new File(path, "4_normal.png");
        fifth_below_png = new File(path, "5_normal.png");
        // setIconImage loads only files that exist, so a missing PNG leaves whatever image the
        // layout already provides.
        setIconImage(background1,mNavigationImg);
        setIconImage(background2,mNavigationImg_poster);
        setIconImage(background3,mNavigationImg_music);
        setIconImage(background4,mNavigationImg_app);
        setIconImage(background5,mNavigationImg_set);
        setIconImage(logo,logo_img);
        mTitle = (TextView) finder.findView(R.id.title_text);
        mSubTitle = (TextView) finder.findView(R.id.subtitle_text);
        arrowDown = (ImageView) finder.findView(R.id.arrowDown);
        weatherLayout = (LinearLayout) finder.findView(R.id.weatherLayout);
        weatherIconWorld = (ImageView) finder.findView(R.id.weatherIconWorld);
        weatherIconChina = (ImageView) finder.findView(R.id.weatherIconChina);
        localCity = (TextView) finder.findView(R.id.localCity);
        cityTemp = (TextView) finder.findView(R.id.cityTemp);
        // 打开媒体库
        finder.find(R.id.music_layout).setOnFocusChangeListener(this).setOnClickListener(this);
        // 打开视频库
        finder.find(R.id.media_center_layout).setOnFocusChangeListener(this).setOnClickListener(this);
        // 打开海报墙
        finder.find(R.id.poster_wall_layout).setOnFocusChangeListener(this).setOnClickListener(this);
        // 我的应用
        finder.find(R.id.apps_layout).setOnFocusChangeListener(this).setOnClickListener(this);
        // 我的浏览器
        finder.find(R.id.browser_layout).setOnFocusChangeListener(this).setOnClickListener(this);
        // 我的设置
        finder.find(R.id.settings_layout).setOnFocusChangeListener(this).setOnClickListener(this);
        finder.find(R.id.arrowDown).setOnFocusChangeListener(this).setOnClickListener(this);
        finder.find(R.id.weatherLayout).setOnClickListener(this);

        // 设置默认焦点和文字
        setName(R.id.media_center_layout);
        TextView time = (TextView) finder.findView(R.id.time);
        TextView format = (TextView) finder.findView(R.id.format);
        // The listener writes the current time into the time view; a null AM/PM marker makes the
        // format view INVISIBLE, which keeps its space in the layout, rather than GONE.
        selnoliaTimeTool = new SelnoliaTimeTool(getActivity(), null, new SelnoliaTimeTool.DataListener() {
            @Override
            public void updateDate(SelnoliaTimeInfo selnoliaTimeInfo) {
                time.setText(selnoliaTimeInfo.getCurrentTime());
                if (selnoliaTimeInfo.getAm_pm() != null) {
                    format.setVisibility(View.VISIBLE);
                    format.setText(selnoliaTimeInfo.getAm_pm());
                } else {
                    format.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void updateClock(int h, int m, int s) {

            }
        });
        // 刷新图标
        refreshIcon();
        // The media center tile is the starting focus; setName above already filled its title and
        // subtitle, so they show before any focus callback arrives.
        finder.find(R.id.media_center_layout).requestFocus();
        // The weather manager is created only when AppUtils.getProp returns "1" for this key, with
        // "1" passed as the second argument; otherwise mWeatherManager stays null and onDestroy
        // skips releasing it.
        if (AppUtils.getProp("persist.selnolia.launcher.weather","1").equals("1")){
            mWeatherManager = new WeatherManager(getActivity(), new ZidoWeather.WeatherUpdateListner() {
                @Override
                public void update(int weatherType, int weatherId, String weatherName, String tmp, String tmp_day, String city, String last_refresh_time) {
                    // weatherType 0 shows the world icon view and any other value shows the China
                    // icon view; weatherId is used directly as a drawable resource id for
                    // whichever view is visible.
                    if (weatherType == 0) {
                        weatherIconWorld.setVisibility(View.VISIBLE);
                        weatherIconChina.setVisibility(View.GONE);
                        weatherIconWorld.setImageResource(weatherId);
                    } else {
                        weatherIconWorld.setVisibility(View.GONE);
                        weatherIconChina.setVisibility(View.VISIBLE);
                        weatherIconChina.setImageResource(weatherId);
                    }
                    localCity.setText(city);
                    // Marking the city view selected is what TextView marquee scrolling needs for
                    // long names, if the layout enables marquee.
                    localCity.setSelected(true);
                    cityTemp.setText(tmp);
                    Log.v("bob", "city = " + city + "   tmp = " + tmp);
                }
            }, new SelnoliaNetStatusTool(getActivity(), null));
        }
        // EventBus delivers these at once to onEvent, so the arrow and weather area start with
        // visibility matching their properties.
        EventBus.getDefault().post(new AnyEventType("shortcutAppSwitch"));
        EventBus.getDefault().post(new AnyEventType("weatherSwitch"));
        return v;
    }
    @Subscribe
    public void onEvent(AnyEventType event){
        // The two messages are checked separately rather than as else-if, and each branch changes
        // only its own view.
        if (event.getMessage().equals("shortcutAppSwitch")){
            String property = AppUtils.getProp("persist.selnolia.launcher.custom","1");
            Log.i("customProperty",property);
            // The arrow is shown only when the property is exactly "1"; any other string hides it
            // with GONE.
            arrowDown.setVisibility(property.equals("1") ?  View.VISIBLE : View.GONE);
        }
        if (event.getMessage().equals("weatherSwitch")){
            String property;
            // Android 9 (API 28) and later read a launcher-specific key, older releases a UI key;
            // either way only "1" shows the weather area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                property = AppUtils.getProp("persist.selnolia.launcher.weather.switch","1");
            }else{
                property = AppUtils.getProp("persist.selnolia.ui.weather.switch", "1");
            }
            Log.i("weatherProperty",property);
            weatherLayout.setVisibility(property.equals("1") ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Picasso is used for these initial background and logo loads, while the tile icons are loaded
     * with Glide in onFocusChange and setIcon.
     */
    private void setIconImage(File imageFile,ImageView img) {
        if (imageFile.exists()) {
            Picasso.get().load(imageFile).into(img);
        }
    }

    /**
     * Puts the normal, unfocused artwork on five tiles through setIcon. The browser tile is not
     * included, so it keeps its layout image.
     */
    public void refreshIcon() {
        setIcon(R.id.media_center_layout, (RelativeLayout) finder.findView(R.id.media_center_layout));
        setIcon(R.id.poster_wall_layout, (RelativeLayout) finder.findView(R.id.poster_wall_layout));
        setIcon(R.id.music_layout, (RelativeLayout) finder.findView(R.id.music_layout));
        setIcon(R.id.apps_layout, (RelativeLayout) finder.findView(R.id.apps_layout));
        setIcon(R.id.settings_layout, (RelativeLayout) finder.findView(R.id.settings_layout));
    }


    /**
     * 切换导航条时显示切换数据
     */
    private void selectNavigation(View v) {
        // Repeated focus or clicks on the same tile return here, so the texts are not reset and
        // the fade is not restarted.
        if (v.getId() == mFocusNavigationId) {
            return;
        }
        mFocusNavigationId = v.getId();
        setName(v.getId());
        // The alpha steps from 0.99 to 1, started again each time a different tile is selected:
        // 1400 ms for the subtitle, 1200 ms for the title.
        ObjectAnimator.ofFloat(mSubTitle, "alpha", 0.99f, 1f).setDuration(1400).start();
        ObjectAnimator.ofFloat(mTitle, "alpha", 0.99f, 1f).setDuration(1200).start();
    }

    /**
     * Shows the background image matching the tile and hides the other four, then reads
     * title_textN and subtitle_textN from priv, with "" when unset. The browser case changes no
     * image visibility, so the previous tile's background stays, and it reads the same index 4
     * keys as the apps tile. Ids without a case, such as arrowDown or weatherLayout, change
     * nothing, not even selectedId.
     */
    private void setName(int id) {
        switch (id) {
            case R.id.media_center_layout:
                selectedId = R.id.media_center_layout;
                mNavigationImg.setVisibility(View.VISIBLE);
                mNavigationImg_poster.setVisibility(View.GONE);
                mNavigationImg_music.setVisibility(View.GONE);
                mNavigationImg_app.setVisibility(View.GONE);
                mNavigationImg_set.setVisibility(View.GONE);
                mTitle.setText(priv.getString("title_text1",""));
                mSubTitle.setText(priv.getString("subtitle_text1",""));
                break;
            case R.id.poster_wall_layout:
                selectedId = R.id.poster_wall_layout;
                mNavigationImg.setVisibility(View.GONE);
                mNavigationImg_poster.setVisibility(View.VISIBLE);
                mNavigationImg_music.setVisibility(View.GONE);
                mNavigationImg_app.setVisibility(View.GONE);
                mNavigationImg_set.setVisibility(View.GONE);
                mTitle.setText(priv.getString("title_text2",""));
                mSubTitle.setText(priv.getString("subtitle_text2",""));
                break;
            case R.id.music_layout:
                selectedId = R.id.music_layout;
                mNavigationImg.setVisibility(View.GONE);
                mNavigationImg_poster.setVisibility(View.GONE);
                mNavigationImg_music.setVisibility(View.VISIBLE);
                mNavigationImg_app.setVisibility(View.GONE);
                mNavigationImg_set.setVisibility(View.GONE);
                mTitle.setText(priv.getString("title_text3",""));
                mSubTitle.setText(priv.getString("subtitle_text3",""));
                break;
            case R.id.browser_layout:
                selectedId = R.id.browser_layout;
                mTitle.setText(priv.getString("title_text4",""));
                mSubTitle.setText(priv.getString("subtitle_text4",""));
                break;
            case R.id.apps_layout:
                selectedId = R.id.apps_layout;
                mNavigationImg.setVisibility(View.GONE);
                mNavigationImg_poster.setVisibility(View.GONE);
                mNavigationImg_music.setVisibility(View.GONE);
                mNavigationImg_app.setVisibility(View.VISIBLE);
                mNavigationImg_set.setVisibility(View.GONE);
                mTitle.setText(priv.getString("title_text4",""));
                mSubTitle.setText(priv.getString("subtitle_text4",""));
                break;
            case R.id.settings_layout:
                selectedId = R.id.settings_layout;
                mNavigationImg.setVisibility(View.GONE);
                mNavigationImg_poster.setVisibility(View.GONE);
                mNavigationImg_music.setVisibility(View.GONE);
                mNavigationImg_app.setVisibility(View.GONE);
                mNavigationImg_set.setVisibility(View.VISIBLE);
                mTitle.setText(priv.getString("title_text5",""));
                mSubTitle.setText(priv.getString("subtitle_text5",""));
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing the down arrow opens the add-apps screen at once, without a click; losing its
        // focus does nothing.
        if (v.getId() == arrowDown.getId()) {
            if (hasFocus) {
                ((CncActivity) getActivity()).enterAddApps();
            }
        } else {
            // Every other view reaching here must be a RelativeLayout whose first child is the
            // ImageView; weatherLayout never arrives because no focus listener is set on it.
            RelativeLayout tileLayout = (RelativeLayout) v;
            ImageView imageView = (ImageView) tileLayout.getChildAt(0);

            if (hasFocus){
                // browser_layout has no artwork: a null file keeps its icon, as Glide then shows
                // the placeholder, the current drawable.
                switch (v.getId()) {
                    case R.id.poster_wall_layout:
                        file = second_front_png;
                        break;
                    case R.id.music_layout:
                        file = third_front_png;
                        break;
                    case R.id.apps_layout:
                        file = fourth_front_png;
                        break;
                    case R.id.settings_layout:
                        file = fifth_front_png;
                        break;
                    case R.id.media_center_layout:
                        file = first_front_png;
                        break;
                    case R.id.browser_layout:
                        file = null;
                        break;
                }
                // The current drawable is the placeholder, so the old icon stays until the
                // selected PNG is loaded; DiskCacheStrategy.NONE keeps Glide from storing these
                // files in its disk cache.
                Glide.with(getActivity())
                        .load(file)
                        .asBitmap()
                        .placeholder(imageView.getDrawable())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView);
                // Gaining focus is what moves the background and texts; losing focus only restores
                // the normal icon below.
                selectNavigation(v);
            }else{
                setIcon(v.getId(),tileLayout);
            }
        }

    }
    /**
     * Shares the file field with onFocusChange. browser_layout, without artwork, keeps its icon.
     */
    private void setIcon(int id,RelativeLayout tileLayout){
        // Example: music_layout sets file to 3_normal.png and loads it into the tile's first
        // child. An id outside these cases leaves file as it was from the previous call.
        switch (id) {
            case R.id.poster_wall_layout:
                file = second_below_png;
                break;
            case R.id.music_layout:
                file = third_below_png;
                break;
            case R.id.apps_layout:
                file = fourth_below_png;
                break;
            case R.id.settings_layout:
                file = fifth_below_png;
                break;
            case R.id.media_center_layout:
                file = first_below_png;
                break;
            case R.id.browser_layout:
                file = null;
                break;
        }

        Glide.with(getActivity())
                .load(file)
                .asBitmap()
                .placeholder(((ImageView) tileLayout.getChildAt(0)).getDrawable())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into((ImageView) tileLayout.getChildAt(0));
    }
    /**
     * Returning false leaves hover events unhandled, so the view's default processing continues.
     */
    @Override
    public boolean onHover(View v, MotionEvent event) {
        return false;
    }
    /**
     * Holds a view and calls selectNavigation for it when run, so a selection can be carried out
     * later from a Runnable queue.
     */
    private class NavigationRunnable implements Runnable {

        private View v;

        private NavigationRunnable(View v) {
            this.v = v;
        }

        @Override
        public void run() {
            selectNavigation(v);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Focus returns to the tile last chosen by setName only when the fragment becomes visible,
        // its view exists and a tile has been remembered.
        if (!hidden && getView() != null && selectedId != -1) {
            View view = getView().findViewById(selectedId);
            if (view != null) {
                // Any exception from requestFocus is printed and swallowed, so showing the
                // fragment goes on.
                try {
                    view.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // For tiles 1 to 5, priv key start_app plus the tile number picks the target: empty or
        // absent opens the built-in default, "APPS" opens the app list, and any other value goes
        // to Utils.startApp. Example: start_app2 set to "APPS" makes a poster wall click open the
        // app list instead of the theater. The browser tile ignores priv and always opens the
        // browser.
        switch (v.getId()) {
            case R.id.media_center_layout:
                // 媒体中心
                if (!"".equals(priv.getString(START_APP+1, ""))){
                    if (priv.getString(START_APP+1, "").equals("APPS")){
                        ((CncActivity) getActivity()).enterApps();
                    }else{
                        String app = priv.getString(START_APP+1, "");
                        Utils.startApp(getContext(),app);
                    }
                }else{
                    SystemOpener.getOpener(getActivity()).openMediaCenter();
                }
                break;
            case R.id.poster_wall_layout:
                // 海报墙
                if (!"".equals(priv.getString(START_APP+2, ""))){
                    if (priv.getString(START_APP+2, "").equals("APPS")){
                        ((CncActivity) getActivity()).enterApps();
                    }else{
                        String app = priv.getString(START_APP+2, "");
                        Utils.startApp(getContext(),app);
                    }
                }else{
                    SystemOpener.getOpener(getActivity()).openTheater();
                }
                break;
            case R.id.music_layout:
                if (!"".equals(priv.getString(START_APP+3, ""))){
                    if (priv.getString(START_APP+3, "").equals("APPS")){
                        ((CncActivity) getActivity()).enterApps();
                    }else{
                        String app = priv.getString(START_APP+3, "");
                        Utils.startApp(getContext(),app);
                    }
                }else{
                    SystemOpener.getOpener(getActivity()).openMusic();
                }
                break;
            case R.id.browser_layout:
                SystemOpener.getOpener(getActivity()).openBrowser();
                break;
            // With no stored value the apps tile opens the app list, the same as when the value is
            // "APPS".
            case R.id.apps_layout:
                if (!"".equals(priv.getString(START_APP+4, ""))){
                    if (priv.getString(START_APP+4, "").equals("APPS")){
                        ((CncActivity) getActivity()).enterApps();
                    }else{
                        String app = priv.getString(START_APP+4, "");
                        Utils.startApp(getContext(),app);
                    }
                }else{
                    ((CncActivity) getActivity()).enterApps();
                }
                break;
            case R.id.settings_layout:
                if (!"".equals(priv.getString(START_APP+5, ""))){
                    if (priv.getString(START_APP+5, "").equals("APPS")){
                        ((CncActivity) getActivity()).enterApps();
                    }else{
                        String app = priv.getString(START_APP+5, "");
                        Utils.startApp(getContext(),app);
                    }
                }else{
                    SystemOpener.getOpener(getActivity()).openSettings();
                }
                break;
            case R.id.arrowDown:
                ((CncActivity) getActivity()).enterAddApps();
                break;
            case R.id.weatherLayout:
                ((CncActivity) getActivity()).enterWeatherActivity();
                break;
        }
        // Runs after every click, including the arrow and weather area; for those two setName
        // matches no case, but mFocusNavigationId still changes and the fade runs.
        selectNavigation(v);
    }

    @Override
    public void onDestroy() {
        // selnoliaTimeTool is set in onCreateView, while mWeatherManager also stays null when the
        // weather property disabled it, so both are checked before release.
        if (selnoliaTimeTool != null) {
            selnoliaTimeTool.release();
        }
        if (mWeatherManager != null) {
            mWeatherManager.release();
        }
        // Unregistering pairs with the register in onCreateView; without it EventBus would keep
        // this destroyed fragment and deliver events to its old views.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
