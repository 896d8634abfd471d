package com.valnerel.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import com.valnerel.launcher3.Launcher;
import com.valnerel.launcher3.LauncherTest;
import com.valnerel.launcher3.R;
import com.valnerel.launcher3.info.BingoItemInfo;
import com.valnerel.launcher3.info.BingoWidgetInfo;
import com.valnerel.launcher3.info.CustomInfo;
import com.valnerel.widget.searchbar.SearchBar;
import com.valnerel.widget.searchbar.SearchBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WidgetsTest {

    @Test
    public void homeScreenShowsTheSearchBarWhichOpensTheSearchScreen() {
        Launcher launcher = LauncherTest.start().get();
        ViewGroup workspace = launcher.findViewById(R.id.workspace);
        View searchBar = workspace.getChildAt(0);
        assertTrue(searchBar instanceof SearchBar);
        assertEquals("widget_search_bar", ((BingoWidgetInfo) searchBar.getTag()).layoutName);

        searchBar.findViewById(R.id.search_bar_bg).performClick();
        assertEquals(SearchBarActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        workspace = LauncherTest.start().get().findViewById(R.id.workspace);
        assertEquals(1, workspace.getChildCount());
        assertTrue(workspace.getChildAt(0) instanceof SearchBar);
    }

    @Test
    public void registryKeepsWidgetsShortcutsAndCustomPagesAcrossARestart() {
        LauncherTest.start();
        BingoItemInfo shortcut = new BingoItemInfo();
        shortcut.title = "Operator";
        shortcut.iconName = "app/icons/operator.png";
        shortcut.downloadUrl = "http://download.example/op.apk";
        shortcut.autoDownload = true;
        WidgetsManager.getInstance().addShortcut(shortcut);
        WidgetsManager.getInstance().setIsLeftCustomWidgetAvailable(false);

        LauncherTest.start();
        WidgetsManager widgets = WidgetsManager.getInstance();
        List<String> names = new ArrayList<String>();
        for (CustomInfo info : widgets.getInternalCustomInfoSet()) {
            names.add(info instanceof BingoWidgetInfo ? ((BingoWidgetInfo) info).layoutName : info.title.toString());
            if (info instanceof BingoItemInfo) {
                assertTrue(((BingoItemInfo) info).autoDownload);
                assertNotNull(((BingoItemInfo) info).iconBitmap);
            }
        }
        assertEquals(List.of("widget_search_bar", "Operator"), names);
        assertEquals("widget_airnews", widgets.getLeftCustomWidgetLayoutName());
        assertFalse(widgets.getIsLeftCustomWidgetAvailable());
        assertEquals(null, widgets.getRightCustomWidgetInfo());
        assertFalse(widgets.getIsRightCustomWidgetAvailable());
    }

    private static void installPackage(String pkg, String apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        if (apk != null) {
            info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = new File(apk).getAbsolutePath();
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void externalWidgetPackagesAreListedWithTheirPropertiesAndThumbnail() {
        installPackage("com.valnerel.widget.clock", "target/test-widget/clock.apk");
        installPackage("com.valnerel.widget.bare", null);
        installPackage("com.other.widget", "target/test-widget/clock.apk");

        LauncherTest.start();
        WidgetsManager widgets = WidgetsManager.getInstance();
        ArrayList<BingoWidgetInfo> external = widgets.getExternalWidgets();

        assertEquals(1, external.size());
        BingoWidgetInfo clock = external.get(0);
        assertTrue(clock.isExternal);
        assertEquals(new ComponentName("com.valnerel.widget.clock", "com.valnerel.widget.clock.ClockView"),
                clock.componentName);
        assertEquals(4, clock.getSpanX());
        assertEquals(2, clock.getSpanY());
        assertEquals("Big Clock", clock.widgetName);
        assertTrue(clock.isSingleWidget);
        assertEquals(0xFF00FF00, widgets.getThumbBitmap(RuntimeEnvironment.getApplication(),
                "com.valnerel.widget.clock").getPixel(1, 1));
    }
}
