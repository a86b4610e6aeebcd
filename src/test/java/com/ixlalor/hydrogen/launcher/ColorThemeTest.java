/*
 * Robolectric tests of the launcher's colour themes held in ColorManager. They cover the default
 * applied on first start, preset and wallpaper colour sets, sets analysed from a picture, clearing
 * previews, the derived colour getters, and the HSL conversions in Utilities. Results are read
 * from the launcher_colors and launcher_preferences shared preferences, the newest
 * background-changed broadcast, the painted system wallpaper and ColorManager's static maps
 * fetched with getStatic. startAndListen counts listener callbacks in changes and clears.
 */
package com.ixlalor.hydrogen.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import com.ixlalor.hydrogen.launcher.append.ColorManager;
import com.ixlalor.hydrogen.launcher.append.ThemeManager;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

public class ColorThemeTest extends LauncherTestCase {

    /**
     * JUnit creates a new instance for each test, so both counters start at 0 in every test.
     */
    private int changes;
    private int clears;

    private void startAndListen() {
        startLauncher();
        // Registered after start, so the colours applied during start are not counted.
        ColorManager.registerColorChangedListener(new ColorManager.OnColorChangedListener() {
            @Override
            public void onColorChanged() {
                changes++;
            }

            @Override
            public void onClearPreviewColor() {
                clears++;
            }
        });
    }

    private SharedPreferences colorPreferences() {
        return app.getSharedPreferences("launcher_colors", Context.MODE_PRIVATE);
    }

    /**
     * Fails unless the newest broadcast sent is the background-changed action, then returns it for
     * its extras.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("oneplus.intent.action.launcher3.BACKGROUND_CHANGED", last.getAction());
        return last;
    }

    /** A picture all in one red. */
    private String picture(String name) throws Exception {
        // A 64 by 64 PNG in one colour, written to the cache directory; two calls with different
        // names give two separate paths with the same picture.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffd03020);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void firstStartSavesBroadcastsAndPaintsTheDefault() {
        // A wallpaper change before the launcher starts sets the flag that starting must clear.
        new WallpaperChangedReceiver().onReceive(app, new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        assertTrue(app.getSharedPreferences("launcher_preferences", Context.MODE_PRIVATE).contains("app_changed_wallpaper"));

        startLauncher();

        // With nothing saved, the first start picks preset widget_bg_5, item 0, which is a
        // gradient.
        assertEquals("widget_bg_5", colorPreferences().getString("current_picture_path_key", null));
        assertEquals(0, colorPreferences().getInt("current_color_index_key", -1));
        Intent broadcast = lastBroadcast();
        assertTrue(broadcast.getBooleanExtra("isgradientcolor", false));
        assertEquals(-12894372, broadcast.getIntExtra("main_color", 0));
        assertEquals(-12498838, broadcast.getIntExtra("gradientend_color", 0));
        assertEquals(-10393461, broadcast.getIntExtra("content_color", 0));
        ShadowWallpaperManager wallpaper = Shadow.extract(WallpaperManager.getInstance(app));
        Bitmap painted = wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(1080, painted.getWidth());
        // The gradient's first colour under 40% black
        int top = painted.getPixel(540, 0);
        assertEquals(Color.red(-12894372) * 0.6, Color.red(top), 2);
        assertEquals(Color.blue(-12894372) * 0.6, Color.blue(top), 2);
        // Painting the wallpaper itself removed the flag that the receiver set.
        assertFalse(app.getSharedPreferences("launcher_preferences", Context.MODE_PRIVATE).contains("app_changed_wallpaper"));
    }

    @Test
    public void previewingAPresetAppliesItOnce() {
        startAndListen();
        // Counted after start, so only the broadcasts sent by this test are compared.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();

        ColorManager.previewColor(R.drawable.widget_bg_1, 1);

        assertEquals(1, changes);
        assertFalse(ColorManager.isGradientColor());
        assertEquals(-14902604, ColorManager.getContentColor());
        assertEquals("widget_bg_1", colorPreferences().getString("current_picture_path_key", null));
        assertEquals(1, colorPreferences().getInt("current_color_index_key", -1));
        assertEquals(-14902604, lastBroadcast().getIntExtra("content_color", 0));

        // The name string reaches the same preset as the resource id, so repeating the applied
        // choice calls no listener and sends no broadcast.
        ColorManager.previewColor("widget_bg_1", 1);
        assertEquals(1, changes);
        assertEquals(broadcasts + 1, shadowOf(app).getBroadcastIntents().size());

        // Index 9 ends up as item 0 of widget_bg_3 and is still applied as a change.
        ColorManager.previewColor("widget_bg_3", 9);
        assertEquals(2, changes);
        assertEquals(0, ColorManager.getCurrentColorIndex());
        assertEquals(-14277082, ColorManager.getGradientStartColor());
    }

    @Test
    public void aPictureIsAnalysedAppliedSavedAndReloaded() throws Exception {
        startAndListen();
        String path = picture("two-colours.png");

        // Previewing a path analyses the picture, applies the result and saves the path and the
        // colour set.
        ColorManager.previewColor(path);

        assertEquals(1, changes);
        // Five colours even though the picture has one: the found colour plus four lightness
        // variants of it.
        assertEquals(5, ColorManager.getAnalysisColorDrawables(path).size());
        assertEquals(path, colorPreferences().getString("custom_picture_path_key", null));
        String[] saved = colorPreferences().getString("custom_color_set_key", "").split(",");
        assertEquals(5, saved.length);
        // The saved set holds signed ARGB ints, so the first one parses back to the picture's red.
        assertEquals(0xffd03020, Integer.parseInt(saved[0]));
        // The other four are the one found colour at lightness shifted towards 0, 1/3, 2/3 and 1.
        float lightness = Utilities.rgbToHSL(Integer.parseInt(saved[0]))[2];
        float[] targets = {0, 0.33f, 0.67f, 1};
        for (int i = 1; i < 5; i++) {
            assertEquals((lightness + targets[i - 1]) / 2, Utilities.rgbToHSL(Integer.parseInt(saved[i]))[2], 0.01);
        }
        int bgColor = ColorManager.getBgColor();

        // A new process reloads the saved set
        ((Map<?, ?>) getStatic(ColorManager.class, "colorMap")).clear();
        // Clearing the cached map and initialising again forces the set to be rebuilt from the
        // saved preferences.
        ColorManager.initColor();
        assertEquals(bgColor, ColorManager.getBgColor());
        assertEquals(5, ColorManager.getAnalysisColorDrawables(path).size());

        // A missing file changes nothing: no listener call and the same background colour.
        ColorManager.previewColor(new File(app.getCacheDir(), "missing.png").getPath());
        assertEquals(1, changes);
        assertEquals(bgColor, ColorManager.getBgColor());
    }

    @Test
    public void clearingPreviewsDropsOtherPicturesAndTellsTheListeners() throws Exception {
        startAndListen();
        String applied = picture("applied.png");
        String other = picture("other.png");
        ColorManager.previewColor(applied);
        // Analysing without applying still caches the second picture's set.
        ColorManager.getAnalysisColorDrawables(other);
        Map<?, ?> colorMap = (Map<?, ?>) getStatic(ColorManager.class, "colorMap");
        assertTrue(colorMap.containsKey(other));

        // Clearing keeps the applied picture and the presets, drops unapplied analyses and tells
        // listeners once; a second clear, with nothing to drop, calls no listener.
        ColorManager.clearPreviewColor();

        assertFalse(colorMap.containsKey(other));
        assertTrue(colorMap.containsKey(applied));
        assertTrue(colorMap.containsKey("widget_bg_7"));
        assertEquals(1, clears);
        ColorManager.clearPreviewColor();
        assertEquals(1, clears);
    }

    @Test
    public void gettersFollowThePureOrGradientItem() {
        startLauncher();
        assertTrue(ColorManager.isGradientColor());
        // With the gradient item applied, the single background colour reads 0 and the background
        // is a GradientDrawable.
        assertEquals(0, ColorManager.getBgColor());
        assertEquals(-12498838, ColorManager.getGradientEndColor());
        assertEquals(0x03ffffff, ColorManager.getColor(2));
        assertTrue(ColorManager.getBgDrawable() instanceof GradientDrawable);

        // Item 1 of widget_bg_5 is a pure colour: the gradient start reads 0, and the background
        // becomes a ColorDrawable of colour level 1 with a layered dark variant.
        ColorManager.previewColor("widget_bg_5", 1);
        int main = -12894372;
        float[] hsl = Utilities.rgbToHSL(main);
        assertEquals(0, ColorManager.getGradientStartColor());
        assertEquals(ColorManager.getColor(1), ColorManager.getBgColor());
        assertEquals(ColorManager.getBgColor(), ((ColorDrawable) ColorManager.getBgDrawable()).getColor());
        assertTrue(ColorManager.getBgDarkDrawable() instanceof LayerDrawable);
        // Levels 0 to 6 keep the main colour's hue and rise strictly in lightness.
        assertEquals(hsl[0], Utilities.rgbToHSL(ColorManager.getColor(1))[0], 0.01);
        for (int level = 1; level < 7; level++) {
            assertTrue(Utilities.rgbToHSL(ColorManager.getColor(level))[2] > Utilities.rgbToHSL(ColorManager.getColor(level - 1))[2]);
        }
        // The line colour is white whose alpha grows with lightness: 5 plus 10 times l, truncated.
        assertEquals(Color.argb((int) (5 + 10 * hsl[2]), 255, 255, 255), ColorManager.getLineColor());
        assertEquals(-11906951, ColorManager.getContentColor());
        int[] trash = ((GradientDrawable) ColorManager.getTrashAreaBg()).getColors();
        assertEquals(ColorManager.getColor(1), trash[1]);
        // The trash area's gradient fades from fully transparent into colour level 1.
        assertEquals(0, Color.alpha(trash[0]));
        assertTrue(Utilities.rgbToHSL(ColorManager.getHighLightMainColor("widget_bg_5", 1))[2] > hsl[2]);
    }

    @Test
    public void wallpapersRegisterTheirColourSets() {
        startAndListen();

        // Of sea's two sets, the four-value one is not usable, so asking for sea's item 1 falls
        // back to item 0.
        ColorManager.loadWallpaperColor("sea", new int[][] {{0xff103050, 0xff80c0e0}, {1, 2, 3, 4}});
        // Four colours make no set, so it is not registered and previewing it reads a missing picture.
        String bad = new File(app.getCacheDir(), "bad").getPath();
        ColorManager.loadWallpaperColor(bad, new int[][] {{1, 2, 3, 4}});
        ColorManager.loadWallpaperColor(" ", new int[][] {{0xff103050}});

        ColorManager.previewColor("sea", 0);
        // Item 0's content colour is the second value of its set.
        assertEquals(0xff80c0e0, ColorManager.getContentColor());
        ColorManager.previewColor("sea", 1);
        assertEquals(0, ColorManager.getCurrentColorIndex());
        ColorManager.previewColor(bad);
        // Only the first sea preview counted: item 1 reapplies item 0, and the unregistered name
        // reads as a missing picture.
        assertEquals(1, changes);

        // The shipped theme resources are empty, so the theme adds nothing.
        int wallpapers = ((Map<?, ?>) getStatic2("presetColorMap")).size();
        // The theme's resources must leave the number of registered wallpapers unchanged.
        ThemeManager.loadThemeWallpaper();
        assertEquals(wallpapers, ((Map<?, ?>) getStatic2("presetColorMap")).size());
    }

    /**
     * Rethrows getStatic's checked exception as an AssertionError, so the call can sit inside an
     * expression.
     */
    private static Object getStatic2(String name) {
        try {
            return getStatic(ColorManager.class, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void hslConversionsWrapAndClamp() {
        assertArrayEquals(new float[] {0, 1, 0.5f}, Utilities.rgbToHSL(Color.RED));
        assertArrayEquals(new float[] {0, 0, 1}, Utilities.rgbToHSL(Color.WHITE));
        // Navy 0x000080 has hue 2/3, and its lightness is 128/255/2 ≈ 0.251, inside the 0.002
        // tolerance.
        assertArrayEquals(new float[] {2 / 3f, 1, 0.25f}, Utilities.rgbToHSL(Color.rgb(0, 0, 128)));
        assertEquals(Color.GREEN, Utilities.hslToRgb(1 / 3f, 1, 0.5f));
        // Hues 4/3 and -2/3 wrap to green's 1/3.
        assertEquals(Color.GREEN, Utilities.hslToRgb(4 / 3f, 1, 0.5f));
        assertEquals(Color.GREEN, Utilities.hslToRgb(-2 / 3f, 1, 0.5f));
        // Saturation 2 clamps to 1; lightness -1 and 3 clamp to black and white.
        assertEquals(Color.GREEN, Utilities.hslToRgb(1 / 3f, 2, 0.5f));
        assertEquals(Color.BLACK, Utilities.hslToRgb(0.5f, 0.5f, -1));
        assertEquals(Color.WHITE, Utilities.hslToRgb(0.5f, 0.5f, 3));
        float[] hsl = Utilities.rgbToHSL(-12894372);
        // Converting to HSL and back must return the exact same default colour.
        assertEquals(-12894372, Utilities.hslToRgb(hsl[0], hsl[1], hsl[2]));
    }

    private static void assertArrayEquals(float[] expected, float[] actual) {
        // The 0.002 tolerance absorbs float rounding in the conversions.
        org.junit.Assert.assertArrayEquals(expected, actual, 0.002f);
    }
}
