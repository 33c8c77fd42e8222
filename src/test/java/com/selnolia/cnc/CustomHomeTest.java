/*
 * Writes PNGs into the files directory's Launcher/res folder and strings into the "priv"
 * preferences, then starts the launcher and checks its custom home fragment. The image views must
 * get the PNGs, told apart by bitmap width, and fall back to layout drawables where a PNG is
 * missing. Focusing a tile must show its saved texts, and clicks must open the saved target, the
 * apps screen, or a toast. Image loading runs off the main thread, so waitWidth and waitLoads poll
 * the looper instead of asserting at once.
 */
package com.selnolia.cnc;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: the custom home draws the imported PNGs, shows the saved texts and opens the saved targets. */
@RunWith(RobolectricTestRunner.class)
public class CustomHomeTest extends LauncherTestSupport {

    /**
     * The custom home fragment's root view, set by start.
     */
    private View home;

    /** Writes files/Launcher/res/name as a real PNG; the width tells the files apart. */
    private void png(String name, int width) throws IOException {
        File dir = new File(app().getFilesDir(), "Launcher/res");
        dir.mkdirs();
        // Every PNG is 4 px high; only the width differs, so width identifies which file a view
        // shows.
        ImageIO.write(new BufferedImage(width, 4, BufferedImage.TYPE_INT_RGB), "png", new File(dir, name));
    }

    private void save(String... keyValues) {
        SharedPreferences.Editor editor = app().getSharedPreferences("priv", Context.MODE_PRIVATE).edit();
        // keyValues alternates key and value; an odd count would index past the end.
        for (int i = 0; i < keyValues.length; i += 2) {
            editor.putString(keyValues[i], keyValues[i + 1]);
        }
        // commit writes before the launcher starts and reads the preferences.
        editor.commit();
    }

    private void start() {
        // Android creates the manifest's providers when the app starts; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(PicassoProvider.class);
        startLauncher();
        // The custom home must be the fragment shown, not just present.
        home = activity.getFragmentManager().findFragmentByTag("CUSTOMHOME").getView();
        assertTrue(home.isShown());
    }

    private ImageView image(int id) {
        View v = home.findViewById(id);
        // A tile id may be a layout, whose first child is the image.
        return (ImageView) (v instanceof ImageView ? v : ((ViewGroup) v).getChildAt(0));
    }

    private static int width(ImageView view) {
        Drawable d = view.getDrawable();
        // -1 for anything but a bitmap, so a layout drawable never matches a PNG's width.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    /** Waits for the image loaders to put the PNG of this width into the view. */
    private static void waitWidth(ImageView view, int expected) {
        // A 10 s wall-clock limit, since the loads run on other threads. Each round runs the main
        // looper and moves its clock 50 ms.
        long end = System.currentTimeMillis() + 10000;
        while (width(view) != expected && System.currentTimeMillis() < end) {
            settle();
            advance(50);
        }
        assertEquals(expected, width(view));
    }

    /** Gives the image loaders a second to put whatever they load. */
    private static void waitLoads() {
        // Twenty rounds of 50 ms: one second of looper time.
        for (int i = 0; i < 20; i++) {
            settle();
            advance(50);
        }
    }

    private void assertLayoutImage(int drawable, int id) {
        // The same constant state means the view still holds the layout's own drawable.
        assertSame(activity.getDrawable(drawable).getConstantState(), image(id).getDrawable().getConstantState());
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void drawsPngsShowsSavedTextsOnFocusAndOpensAppsScreen() throws Exception {
        // Prefix 1 belongs to the media center tile and prefix 2 to the poster wall; each has a
        // normal and a selected PNG.
        png("1_background.png", 31);
        png("zd_logo.png", 23);
        png("1_normal.png", 11);
        png("1_selected.png", 13);
        png("2_normal.png", 15);
        png("2_selected.png", 17);
        save("title_text1", "Films", "subtitle_text1", "All my films",
                "title_text2", "Apps", "subtitle_text2", "Everything", "start_app2", "APPS");
        start();
        waitWidth(image(R.id.navigation_img), 31);
        waitWidth(image(R.id.logo_img), 23);
        // Unfocused, the poster wall draws its normal PNG, width 15.
        waitWidth(image(R.id.poster_wall_layout), 15);

        home.findViewById(R.id.media_center_layout).requestFocus();
        waitWidth(image(R.id.media_center_layout), 13);
        assertEquals("Films", text(R.id.title_text));
        assertEquals("All my films", text(R.id.subtitle_text));

        home.findViewById(R.id.poster_wall_layout).requestFocus();
        waitWidth(image(R.id.poster_wall_layout), 17);
        // Once focus moves away, media center goes back to its normal PNG, width 11.
        waitWidth(image(R.id.media_center_layout), 11);
        assertEquals("Apps", text(R.id.title_text));
        assertEquals("Everything", text(R.id.subtitle_text));
        // The browser tile has no PNG: focus keeps its drawable, not the last tile's PNG.
        home.findViewById(R.id.browser_layout).requestFocus();
        waitLoads();
        assertLayoutImage(R.drawable.tile_browser, R.id.browser_layout);

        // The poster wall's saved target, "APPS", shows the apps fragment.
        home.findViewById(R.id.poster_wall_layout).performClick();
        settle();
        assertFalse(activity.getFragmentManager().findFragmentByTag("APPS").isHidden());
    }

    @Test
    public void missingPngsKeepTheLayoutImages() throws Exception {
        // Only media center's selected PNG exists.
        png("1_selected.png", 13);
        start();
        home.findViewById(R.id.media_center_layout).requestFocus();
        waitWidth(image(R.id.media_center_layout), 13);
        home.findViewById(R.id.music_layout).requestFocus();
        waitLoads();
        // With no PNGs for music, both its banner and its tile keep the layout's drawables, as
        // does the poster wall.
        assertLayoutImage(R.drawable.banner_music, R.id.navigation_img_2);
        assertLayoutImage(R.drawable.tile_music, R.id.music_layout);
        assertLayoutImage(R.drawable.tile_poster, R.id.poster_wall_layout);
    }

    @Test
    public void okOpensSavedPackageToastsMissingOneAndFallsBackToTileTarget() throws Exception {
        png("1_normal.png", 11);
        installApp("org.example.video", "Video");
        installApp("com.xiaobaifile.tv", "Media center");
        installApp("org.example.service", "Service");
        // The service package stays installed but loses its main activity, so it has nothing to
        // launch.
        shadowOf(app().getPackageManager()).removeActivity(
                new ComponentName("org.example.service", "org.example.service.Main"));
        // Saved targets: 3 is music, 5 is settings and 2 is the poster wall, as the clicks below
        // show.
        save("start_app3", "org.example.video", "start_app5", "org.example.gone", "start_app2", "org.example.service");
        start();

        home.findViewById(R.id.music_layout).performClick();
        assertEquals("org.example.video", nextStarted().getComponent().getPackageName());

        home.findViewById(R.id.settings_layout).performClick();
        settle();
        // A saved package that is not installed gives the no-app toast.
        assertEquals(app().getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
        // Installed but with nothing to launch: the same toast.
        ShadowToast.reset();
        home.findViewById(R.id.poster_wall_layout).performClick();
        settle();
        assertEquals(app().getString(R.string.no_app), ShadowToast.getTextOfLatestToast());

        // No saved target: the tile's own one, the media center app.
        home.findViewById(R.id.media_center_layout).performClick();
        // Media center has no saved target, so it opens its own target, the media center app.
        assertEquals("com.xiaobaifile.tv", nextStarted().getComponent().getPackageName());
    }
}
