/*
 * Starts the launcher and checks the standard home fragment. Focusing a tile swaps its banner and
 * texts, and OK opens the tile's app, a fallback app, a URL or a toast. The clock follows the
 * 12/24-hour setting, and weather read from the "selnolia.weather" property picks an icon table.
 * Property-change broadcasts show or hide the arrow and the weather block at once. It also calls
 * WeatherManager's icon tables directly.
 */
package com.selnolia.cnc;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolia.cnc.tool.WeatherManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: home tiles, clock and weather; the rules of SystemOpener and WeatherManager. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends LauncherTestSupport {

    /**
     * Clears the weather property so later tests do not start with it.
     */
    @After
    public void clearWeather() {
        System.clearProperty("selnolia.weather");
    }

    private View view(int id) {
        return activity.getFragmentManager().findFragmentByTag("HOME").getView().findViewById(id);
    }

    private int image(int id) {
        // The resource id the view's drawable was created from.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Gives the started activity's package, the data of a component-less intent, or, when nothing
     * started, the latest toast text.
     */
    private String open(int id) {
        view(id).performClick();
        Intent i = nextStarted();
        return i == null ? ShadowToast.getTextOfLatestToast() : i.getComponent() == null ? i.getDataString()
                : i.getComponent().getPackageName();
    }

    @Test
    public void tileFocusShowsItsBannerAndOkOpensItsTarget() {
        // Installs each package the tiles may target, including both settings apps.
        for (String pkg : new String[]{"com.teamsmart.videomanager.tv", "com.android.browser",
                "com.android.quick.settings", "com.android.tv.settings", "com.selnolia.weather"}) {
            installApp(pkg, pkg);
        }
        startLauncher();
        ViewGroup music = (ViewGroup) view(R.id.music_layout);
        assertTrue(music.requestFocus());
        // The focused music tile shows its first child and hides the second.
        assertTrue(music.getChildAt(0).isShown() && !music.getChildAt(1).isShown());
        // The banner swaps 300 ms after focus: not at 299, then at 300.
        advance(299);
        assertFalse(view(R.id.navigation_img_2).isShown());
        advance(1);
        assertTrue(view(R.id.navigation_img_2).isShown() && !view(R.id.navigation_img).isShown());
        assertEquals(R.mipmap.music_file_icon, image(R.id.title_text));
        assertEquals(activity.getString(R.string.music_subtitle), text(R.id.subtitle_text));

        assertEquals("com.teamsmart.videomanager.tv", open(R.id.music_layout));
        assertEquals("com.android.browser", open(R.id.browser_layout));
        assertTrue(view(R.id.navigation_img).isShown() && !view(R.id.navigation_img_2).isShown());
        assertEquals(R.mipmap.img_browser, image(R.id.navigation_img));
        // With both settings apps installed, the quick settings app is opened.
        assertEquals("com.android.quick.settings", open(R.id.settings_layout));
        // Its app is not installed; only the banner it switches to is checked.
        open(R.id.media_center_layout);
        assertEquals(R.drawable.banner_media, image(R.id.navigation_img));
        assertEquals("com.selnolia.weather", open(R.id.weatherLayout));
        // The apps tile shows the apps screen after 500 ms and hides home.
        view(R.id.apps_layout).performClick();
        advance(500);
        assertTrue(activity.getFragmentManager().findFragmentByTag("APPS").getView().isShown());
        assertFalse(view(R.id.apps_layout).isShown());
    }

    @Test
    public void tilesFallBackWhenTheirAppsAreMissing() {
        startLauncher();
        advance(300);
        String missing = activity.getString(R.string.app_not_exist);
        assertEquals(missing, open(R.id.media_center_layout));
        // Reset, so the next result cannot be the earlier toast left over.
        ShadowToast.reset();
        assertEquals(missing, open(R.id.settings_layout));
        // With no browser installed, the browser tile opens this URL instead.
        assertEquals("http://www.google.com", open(R.id.browser_layout));
        installApp("com.android.tv.settings", "TV settings");
        // The launcher is torn down and started again after the install; settings then opens the
        // TV settings app.
        controller.pause().stop().destroy();
        startLauncher();
        advance(300);
        assertEquals("com.android.tv.settings", open(R.id.settings_layout));
    }

    @Test
    public void clockAndWeatherShowAndPropertyBroadcastsApplyAtOnce() {
        Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, "12");
        // The leading 0 shows the world icon, here weather_icon_12 for code 12, with city and
        // temperature from the later fields.
        System.setProperty("selnolia.weather", "0|12|Rain|18°C|Light rain|Berlin|10:00");
        SimpleDateFormat clock = new SimpleDateFormat("h:mm a", Locale.US);
        // The clock is formatted before and after starting, so a minute change during start still
        // passes.
        String before = clock.format(new Date());
        startLauncher();
        String shown = text(R.id.time) + " " + text(R.id.format);
        assertTrue(shown, shown.equals(before) || shown.equals(clock.format(new Date())));
        assertEquals("Berlin 18°C", text(R.id.localCity) + " " + text(R.id.cityTemp));
        assertEquals(R.drawable.weather_icon_12, image(R.id.weatherIconWorld));

        // Custom home off: the arrow hides while the weather stays, applied as soon as the
        // broadcast arrives.
        ShadowSystemProperties.override("persist.selnolia.launcher.custom", "0");
        app().sendBroadcast(new Intent("com.android.launcher.permission.SYSTEM_PROPERTIES_CHANGE"));
        settle();
        assertTrue(!view(R.id.arrowDown).isShown() && view(R.id.weatherLayout).isShown());
        // Weather switch off hides the weather block.
        ShadowSystemProperties.override("persist.selnolia.launcher.weather.switch", "0");
        app().sendBroadcast(new Intent("com.android.launcher.permission.WEATHER_PROPERTIES_CHANGE"));
        settle();
        assertFalse(view(R.id.weatherLayout).isShown());
    }

    @Test
    public void weatherIconTablesAndTwentyFourHourClock() {
        Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, "24");
        System.setProperty("selnolia.weather", "1|11|Snow|-2°C|Snow|Harbin|10:00");
        startLauncher();
        // The 24-hour setting hides the AM/PM text but keeps its space.
        assertEquals(View.INVISIBLE, view(R.id.format).getVisibility());
        assertFalse(view(R.id.weatherIconWorld).isShown());
        // A leading 1 uses the other table: code 11 shows w_bigpic_13, and the world icon is
        // hidden.
        assertEquals(R.drawable.w_bigpic_13, image(R.id.weatherIconChina));
        assertEquals(R.drawable.w_bigpic_33, WeatherManager.getBigPic(21));
        assertEquals(R.drawable.w_bigpic_2, WeatherManager.getBigPic(22));
        assertEquals(R.drawable.weather_icon_26, WeatherManager.getWeatherIcon(48));
    }
}
