package com.valnerel.launcher3.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;

import com.valnerel.launcher3.Launcher;
import com.valnerel.launcher3.LauncherTest;
import com.valnerel.launcher3.info.BingoItemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeTest {
    private static final int DEFAULT_BG = Color.BLUE;
    private static final int OTHER_BG = Color.MAGENTA;

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ComponentName plain = LauncherTest.installApp("com.plain");
        shadowOf(mApp.getPackageManager()).addActivityIcon(plain, new ColorDrawable(Color.GREEN));
    }

    private static Bitmap dockIcon(Launcher launcher, String pkg) {
        for (int i = 0; i < 5; i++) {
            BingoItemInfo info = (BingoItemInfo) LauncherTest.hotseat(launcher).getChildAt(i, 0).getTag();
            if (info.component.getPackageName().equals(pkg)) {
                return info.iconBitmap;
            }
        }
        throw new AssertionError(pkg + " not in the dock");
    }

    private int wallpaperPixel() {
        return shadowOf(WallpaperManager.getInstance(mApp)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(1, 1);
    }

    private static void applyTheme(Launcher launcher, String path, int expectedBg) throws Exception {
        LauncherTest.forgetOpenedApks();
        launcher.sendBroadcast(new Intent("theme_apply_broadcast").putExtra("path", path));
        for (int i = 0; i < 50 && dockIcon(launcher, "com.plain").getPixel(10, 48) != expectedBg; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void firstStartStoresTheBuiltInThemeAndThemesTheDockIcons() throws Exception {
        ComponentName browser = LauncherTest.installApp(
                new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
        shadowOf(mApp.getPackageManager()).addActivityIcon(browser, new ColorDrawable(Color.GREEN));

        Launcher launcher = LauncherTest.start().get();

        assertEquals(Color.YELLOW, dockIcon(launcher, "com.android.browser").getPixel(48, 48));
        assertEquals(Color.YELLOW, dockIcon(launcher, "com.android.browser").getPixel(10, 48));
        Bitmap plain = dockIcon(launcher, "com.plain");
        assertEquals(96, plain.getWidth());
        assertEquals(Color.GREEN, plain.getPixel(48, 48));
        assertEquals(DEFAULT_BG, plain.getPixel(10, 48));
        assertEquals(Color.RED, plain.getPixel(48, 3));
        assertEquals(0xFF202020, wallpaperPixel());
        assertEquals("wallpaper_default|", mApp.getSharedPreferences(ThemeDatabase.THEME_CONFIG_ATTRS_KEY, 0)
                .getString("wallpaper", null));
        try (Cursor c = mApp.getContentResolver().query(ThemeProvider.CONTENT_ICONNAME_INFOS_URI, null,
                ThemeDatabase.KEY_PACKAGE_NAME + "=?", new String[] {"com.android.browser"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("theme_browser", c.getString(c.getColumnIndexOrThrow(ThemeDatabase.KEY_ICON_NAME)));
        }
    }

    @Test
    public void appliedThemeReskinsTheDockAndHoldsOverRestartsUntilTheBuiltInIsApplied() throws Exception {
        // Where a theme has two backgrounds, com.second's icon takes the other one than com.plain's.
        ComponentName second = LauncherTest.installApp(new ComponentName("com.second", "com.second.Go"));
        shadowOf(mApp.getPackageManager()).addActivityIcon(second, new ColorDrawable(Color.GREEN));
        Launcher launcher = LauncherTest.start().get();
        assertEquals(DEFAULT_BG, dockIcon(launcher, "com.plain").getPixel(10, 48));

        applyTheme(launcher, new File("target/test-theme/other.thm").getAbsolutePath(), OTHER_BG);
        assertEquals(OTHER_BG, dockIcon(launcher, "com.plain").getPixel(10, 48));
        assertEquals(Color.GREEN, dockIcon(launcher, "com.plain").getPixel(48, 48));
        assertEquals(0xFF008080, wallpaperPixel());

        for (int i = 0; i < 2; i++) {
            launcher = LauncherTest.start().get();
            assertEquals(OTHER_BG, dockIcon(launcher, "com.plain").getPixel(10, 48));
            assertEquals(OTHER_BG, dockIcon(launcher, "com.second").getPixel(10, 48));
        }

        applyTheme(launcher, "ValnerelLauncher", DEFAULT_BG);
        assertEquals(DEFAULT_BG, dockIcon(launcher, "com.plain").getPixel(10, 48));
        assertEquals(0xFF202020, wallpaperPixel());
        launcher = LauncherTest.start().get();
        assertEquals(DEFAULT_BG, dockIcon(launcher, "com.plain").getPixel(10, 48));
        assertEquals(DEFAULT_BG, dockIcon(launcher, "com.second").getPixel(10, 48));
    }

    @Test
    public void aPathThatIsNoThemeLeavesTheCurrentThemeInPlace() throws Exception {
        Launcher launcher = LauncherTest.start().get();
        File notATheme = new File(mApp.getCacheDir(), "not-a-theme.thm");
        try (FileOutputStream out = new FileOutputStream(notATheme)) {
            out.write("just text".getBytes());
        }

        applyTheme(launcher, "/no/such/theme.thm", OTHER_BG);
        applyTheme(launcher, notATheme.getPath(), OTHER_BG);

        assertEquals(DEFAULT_BG, dockIcon(launcher, "com.plain").getPixel(10, 48));
        assertEquals(0xFF202020, wallpaperPixel());
        launcher = LauncherTest.start().get();
        assertEquals(DEFAULT_BG, dockIcon(launcher, "com.plain").getPixel(10, 48));
    }
}
