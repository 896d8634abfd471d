package com.valnerel.launcher3;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valnerel.launcher3.info.BingoItemInfo;
import com.valnerel.launcher3.info.BingoWidgetInfo;
import com.valnerel.launcher3.theme.ThemeManager;
import com.valnerel.module.AppRemoteAgent;
import com.valnerel.module.weather.ValneRelWeatherCallBack;
import com.valnerel.module.weather.ValneRelWeatherFramework;
import com.valnerel.support.dps.job.widget.DpsEnhancedAppInfo;
import com.valnerel.support.dps.service.DpsService;
import com.valnerel.support.dps.util.DpsEnvironment;
import com.valnerel.util.BingoXmlParser;
import com.valnerel.widget.FullWidgetFrame;
import com.valnerel.widget.WidgetFrameCallback;
import com.valnerel.widget.WidgetsManager;
import com.valnerel.widget.entertainment.EntertainmentAgent;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: the workspace and the dock (hotseat), whose icons start their apps and can be
 * rearranged by dragging.
 */
public class Launcher extends Activity implements View.OnClickListener, View.OnLongClickListener,
        DragSource, DropTarget, DragController.DragListener, ThemeManager.ThemeChangedListeners,
        AppRemoteAgent.RemoteResultHandler {
    private static final String TAG = "Launcher";

    public static final int CONTAINER_DESKTOP = -100;
    public static final int CONTAINER_HOTSEAT = -101;
    private static final String ACTION_ENHANCED_APPS = "com.valnerel.intent.broadcast.ENHANCED_APPS";
    private static final String DEFAULT_WORKSPACE = "default_workspace.xml";
    private static final String WEATHER_MANAGER = "com.valnerel.module.weather.WeatherManager";

    /** What a full-screen widget page may ask of the launcher. */
    public interface CallLauncherAction {
        boolean isVisible(ItemInfo info);

        void backToHomepage();
    }

    private ViewGroup mDragLayer;
    private ViewGroup mWorkspace;
    private View mLeftPage;
    private View mRightPage;
    private View mShownPage;
    private final ArrayList<View> mWidgetViews = new ArrayList<View>();
    private final ArrayList<Object> mWeatherManagers = new ArrayList<Object>();
    private GestureDetector mGestureDetector;
    private HotseatCellLayout mHotseat;
    private DragController mDragController;
    private boolean mWorkspaceLoading = true;
    private final AppRemoteAgent mRemoteAgent = new AppRemoteAgent(this);

    private final BroadcastReceiver mEnhancedAppsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addEnhancedApps(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        mDragLayer = (ViewGroup) findViewById(R.id.drag_layer);
        mWorkspace = (ViewGroup) findViewById(R.id.workspace);
        mHotseat = (HotseatCellLayout) findViewById(R.id.hotseat);
        mDragController = new DragController(mDragLayer);
        mDragController.addDragListener(mHotseat);
        mDragController.addDragListener(this);
        mDragController.addDropTarget(this);
        ThemeManager.get().setThemeChangedListener(this);
        mRemoteAgent.setResultHandler(this);
        ThemeManager.get().init(getApplicationContext(), null);
        bindHotseat(loadHotseat());
        for (BingoWidgetInfo info : loadWorkspace()) {
            View widget = inflateWidget(info, mWorkspace);
            if (widget != null) {
                mWorkspace.addView(widget);
            }
        }
        registerReceiver(mEnhancedAppsReceiver, new IntentFilter(ACTION_ENHANCED_APPS),
                getPackageName() + ".permission.APP_BROADCAST", null);
        addEnhancedApps(getIntent());
        startService(new Intent(this, DpsService.class));
        WidgetsManager widgets = WidgetsManager.getInstance();
        widgets.loadExternalWidget(this);
        mLeftPage = inflatePage(widgets.getLeftCustomWidgetInfo());
        mRightPage = inflatePage(widgets.getRightCustomWidgetInfo());
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                WidgetsManager widgets = WidgetsManager.getInstance();
                if (velocityX > 0 && widgets.getIsLeftCustomWidgetAvailable()) {
                    showPage(mLeftPage);
                } else if (velocityX < 0 && widgets.getIsRightCustomWidgetAvailable()) {
                    showPage(mRightPage);
                }
                return true;
            }
        });
    }

    /** The home screen's widgets from favorites; on the first start, the default workspace's, registered. */
    private ArrayList<BingoWidgetInfo> loadWorkspace() {
        ArrayList<BingoWidgetInfo> items = new ArrayList<BingoWidgetInfo>();
        Cursor c = getContentResolver().query(LauncherProvider.CONTENT_URI, null,
                LauncherProvider.CONTAINER + "=" + CONTAINER_DESKTOP, null, LauncherProvider.CELLY);
        if (c != null) {
            while (c.moveToNext()) {
                BingoWidgetInfo info = new BingoWidgetInfo();
                info.id = c.getLong(c.getColumnIndexOrThrow(LauncherProvider.ID));
                info.layoutName = c.getString(c.getColumnIndexOrThrow("layoutName"));
                info.widgetName = c.getString(c.getColumnIndexOrThrow("widgetName"));
                info.container = CONTAINER_DESKTOP;
                info.cellY = c.getInt(c.getColumnIndexOrThrow(LauncherProvider.CELLY));
                info.setSpanX(c.getInt(c.getColumnIndexOrThrow(LauncherProvider.SPANX)));
                info.setSpanY(c.getInt(c.getColumnIndexOrThrow(LauncherProvider.SPANY)));
                items.add(info);
            }
            c.close();
        }
        if (!items.isEmpty()) {
            return items;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(getAssets().open(DEFAULT_WORKSPACE), "utf-8");
            BingoXmlParser workspace = new BingoXmlParser(DEFAULT_WORKSPACE);
            workspace.parseXml(parser);
            WidgetsManager widgets = WidgetsManager.getInstance();
            for (BingoXmlParser.BingoXmlTag tag : workspace.getAllTags()) {
                BingoWidgetInfo info = new BingoWidgetInfo();
                info.layoutName = info.thumbName = tag.getTagAttribute("layoutName");
                info.title = info.widgetName = tag.getTagAttribute("title");
                if ("custom".equals(tag.tagName)) {
                    if ("left".equals(tag.getTagAttribute("side"))) {
                        widgets.installLeftCustomWidget(info);
                    } else {
                        widgets.installRightCustomWidget(info);
                    }
                    continue;
                }
                info.setSpanX(Integer.parseInt(tag.getTagAttribute("spanX")));
                info.setSpanY(Integer.parseInt(tag.getTagAttribute("spanY")));
                info.cellX = 0;
                info.cellY = Integer.parseInt(tag.getTagAttribute("cellY"));
                info.container = CONTAINER_DESKTOP;
                info.screenId = 0;
                widgets.addWidget(info);
                addToFavorites(info);
                items.add(info);
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to load " + DEFAULT_WORKSPACE, e);
        }
        return items;
    }

    /** Saves the item in favorites, where it gets its id. */
    private void addToFavorites(ItemInfo info) {
        ContentValues values = new ContentValues();
        info.onAddToDatabase(this, values);
        info.id = Long.parseLong(getContentResolver().insert(LauncherProvider.CONTENT_URI, values)
                .getLastPathSegment());
    }

    /** The internal widget's view from its layout, tagged with its info; null when there is no such layout. */
    private View inflateWidget(BingoWidgetInfo info, ViewGroup parent) {
        int layout = getResources().getIdentifier(info.layoutName, "layout", getPackageName());
        if (layout == 0) {
            Log.w(TAG, "No layout for widget " + info.layoutName);
            return null;
        }
        View widget = LayoutInflater.from(this).inflate(layout, parent, false);
        widget.setTag(info);
        mWidgetViews.add(widget);
        if (widget instanceof WidgetFrameCallback) {
            ((WidgetFrameCallback) widget).onWidgetInflated(info.id);
        }
        if (widget instanceof EntertainmentAgent.EntertainmentConnection) {
            EntertainmentAgent.getInstance().connectEntertainment((EntertainmentAgent.EntertainmentConnection) widget);
        }
        if (info.isWeatherNeed) {
            bindWeather(widget);
        }
        return widget;
    }

    /** A widget that shows weather is handed the weather framework of the configured backend. */
    private void bindWeather(Object widget) {
        WidgetsManager widgets = WidgetsManager.getInstance();
        Object weather = widgets.getClassInstance(WEATHER_MANAGER, this);
        if (weather != null) {
            widgets.invokeMethod(weather.getClass(), weather, "initWeatherMode", new Class<?>[] {Object.class},
                    new Object[] {widget});
            mWeatherManagers.add(weather);
        }
    }

    private View inflatePage(BingoWidgetInfo info) {
        View page = info == null ? null : inflateWidget(info, mDragLayer);
        if (page != null) {
            page.setVisibility(View.GONE);
            mDragLayer.addView(page, 0);
        }
        return page;
    }

    private void showPage(View page) {
        if (page != null) {
            mWorkspace.setVisibility(View.GONE);
            mHotseat.setVisibility(View.GONE);
            page.setVisibility(View.VISIBLE);
            mShownPage = page;
        }
    }

    /** What the shown full-screen page may ask of the launcher. */
    private final CallLauncherAction mLauncherAction = new CallLauncherAction() {
        @Override
        public boolean isVisible(ItemInfo info) {
            return mShownPage != null && mShownPage.getTag() == info;
        }

        @Override
        public void backToHomepage() {
            if (mShownPage != null) {
                mShownPage.setVisibility(View.GONE);
                mShownPage = null;
                mWorkspace.setVisibility(View.VISIBLE);
                mHotseat.setVisibility(View.VISIBLE);
            }
        }
    };

    /** Back leaves the shown page, unless it is a full widget page, which takes Back itself. */
    @Override
    public void onBackPressed() {
        if (!(mShownPage instanceof FullWidgetFrame)) {
            mLauncherAction.backToHomepage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EntertainmentAgent.getInstance().sendLaucherResumeBordcast();
        for (View widget : mWidgetViews) {
            if (widget instanceof WidgetFrameCallback && ((WidgetFrameCallback) widget).needCallback()) {
                ((WidgetFrameCallback) widget).bindData();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (View widget : mWidgetViews) {
            if (widget instanceof WidgetFrameCallback && ((WidgetFrameCallback) widget).needCallback()) {
                ((WidgetFrameCallback) widget).unbindData();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        addEnhancedApps(intent);
    }

    /** The apps chosen in the push client's popup (extra APPS) become operator shortcuts in the dock. */
    private void addEnhancedApps(Intent intent) {
        ArrayList<DpsEnhancedAppInfo> apps = intent.getParcelableArrayListExtra("APPS");
        if (apps == null) {
            return;
        }
        intent.removeExtra("APPS");
        for (DpsEnhancedAppInfo app : apps) {
            if (mHotseat.getShortcutsAndWidgets().getChildCount() >= HotseatCellLayout.MAX_CELLX_COUNT) {
                break;
            }
            BingoItemInfo info = new BingoItemInfo();
            info.title = app.getName();
            info.packageName = app.getPackagename();
            info.component = new ComponentName(app.getPackagename(), "");
            info.intent = new Intent().setPackage(app.getPackagename());
            info.downloadUrl = app.getDwndUrl();
            info.remoteUri = AppRemoteAgent.REMOTE_DOWNLOAD_URI;
            info.defaultPath = Environment.getExternalStorageDirectory() + "/cache/" + app.getPackagename() + ".apk";
            info.isWifiDownload = intent.getBooleanExtra("WIFIMODE", false);
            info.silentInstalled = intent.getBooleanExtra("INSTALL", false);
            info.iconBitmap = DpsEnvironment.getAppIcon(DpsEnvironment.getDownloadFilePath(app.getIconUrl()));
            info.container = CONTAINER_HOTSEAT;
            info.cellX = mHotseat.getShortcutsAndWidgets().getChildCount();
            info.screenId = info.cellX;
            info.cellY = 0;
            addToFavorites(info);
            mHotseat.setGridSize(info.cellX + 1, 1);
            mHotseat.addViewToCellLayout(createShortcut(info), -1, (int) info.id,
                    mHotseat.generateLayoutParams(info.cellX, info.cellY, 1, 1), true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mEnhancedAppsReceiver);
        for (Object weather : mWeatherManagers) {
            Object callback = ((ValneRelWeatherFramework) weather).getBingoWeatherCallBack();
            ((ValneRelWeatherCallBack) callback).unRegisterObservers();
        }
        for (View widget : mWidgetViews) {
            if (widget instanceof WidgetFrameCallback) {
                ((WidgetFrameCallback) widget).onWidgetDestroy();
            }
            if (widget instanceof FullWidgetFrame) {
                ((FullWidgetFrame) widget).onDestroy();
            }
            if (widget instanceof EntertainmentAgent.EntertainmentConnection) {
                EntertainmentAgent.getInstance().disconnectEntertainment((EntertainmentAgent.EntertainmentConnection) widget);
            }
        }
    }

    public boolean isWorkspaceLocked() {
        return mWorkspaceLoading;
    }

    /** The dock's items from favorites; on the first start, the first launchable apps, saved there. */
    private ArrayList<BingoItemInfo> loadHotseat() {
        ArrayList<BingoItemInfo> items = new ArrayList<BingoItemInfo>();
        Cursor c = getContentResolver().query(LauncherProvider.CONTENT_URI, null,
                LauncherProvider.CONTAINER + "=" + CONTAINER_HOTSEAT, null, LauncherProvider.CELLX);
        if (c != null) {
            while (c.moveToNext()) {
                BingoItemInfo info = new BingoItemInfo();
                info.id = c.getLong(c.getColumnIndexOrThrow(LauncherProvider.ID));
                info.title = c.getString(c.getColumnIndexOrThrow(LauncherProvider.TITLE));
                info.container = CONTAINER_HOTSEAT;
                info.screenId = c.getLong(c.getColumnIndexOrThrow(LauncherProvider.SCREEN));
                info.cellX = c.getInt(c.getColumnIndexOrThrow(LauncherProvider.CELLX));
                info.cellY = c.getInt(c.getColumnIndexOrThrow(LauncherProvider.CELLY));
                try {
                    info.intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow(LauncherProvider.INTENT)), 0);
                    info.component = info.intent.getComponent();
                    if (info.component == null) { // a pushed app: its package, and what it was saved with
                        info.component = new ComponentName(info.intent.getPackage(), "");
                        info.setOtherInfo(c.getString(c.getColumnIndexOrThrow("otherInfo")));
                        byte[] icon = c.getBlob(c.getColumnIndexOrThrow(LauncherProvider.ICON));
                        info.iconBitmap = icon == null ? null : BitmapFactory.decodeByteArray(icon, 0, icon.length);
                    }
                    info.downloadUrl = c.getString(c.getColumnIndexOrThrow("downloadUrl"));
                    info.defaultPath = c.getString(c.getColumnIndexOrThrow("defaultPath"));
                    info.remoteUri = c.getString(c.getColumnIndexOrThrow("uri"));
                    items.add(info);
                } catch (URISyntaxException e) {
                    Log.w(TAG, "Bad intent in favorites, item " + info.id, e);
                }
            }
            c.close();
        }
        if (!items.isEmpty()) {
            return items;
        }

        AppFilter filter = AppFilter.loadByName(getString(R.string.app_filter_class));
        if (filter != null) {
            filter.loadHiddenAppList(LauncherAppState.getInstance());
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = getPackageManager();
        for (ResolveInfo ri : pm.queryIntentActivities(main, 0)) {
            ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            if (filter != null && !filter.shouldShowApp(cn)) {
                continue;
            }
            if (items.size() >= HotseatCellLayout.MAX_CELLX_COUNT) {
                break;
            }
            BingoItemInfo info = new BingoItemInfo();
            info.title = ri.loadLabel(pm).toString();
            info.component = cn;
            info.intent = new Intent(main).setComponent(cn)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            info.container = CONTAINER_HOTSEAT;
            info.cellX = items.size();
            info.screenId = info.cellX;
            info.cellY = 0;
            info.iconBitmap = getIcon(cn);
            addToFavorites(info);
            items.add(info);
        }
        return items;
    }

    private void bindHotseat(ArrayList<BingoItemInfo> items) {
        mWorkspaceLoading = true;
        mHotseat.setGridSize(items.size(), 1);
        for (BingoItemInfo info : items) {
            View icon = createShortcut(info);
            mHotseat.addViewToCellLayout(icon, -1, (int) info.id,
                    mHotseat.generateLayoutParams(info.cellX, info.cellY, 1, 1), true);
        }
        mWorkspaceLoading = false;
    }

    private Bitmap getIcon(ComponentName cn) {
        PackageManager pm = getPackageManager();
        Drawable d;
        try {
            d = pm.getActivityIcon(cn);
        } catch (PackageManager.NameNotFoundException e) {
            d = pm.getDefaultActivityIcon();
        }
        int size = Utilities.getIconSize();
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, size, size);
        d.draw(new Canvas(b));
        return ThemeManager.get().createIconBitmap(b, cn);
    }

    private View createShortcut(BingoItemInfo info) {
        if (info.iconBitmap == null) {
            info.iconBitmap = getIcon(info.component);
        }
        ShortcutIcon view = new ShortcutIcon(this);
        view.setTag(info);
        view.applyIcon();
        view.setText(info.title);
        view.setTextColor(Color.WHITE);
        view.setSingleLine();
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return view;
    }

    /** A shortcut's download ended; on success its APK is with the installer. */
    @Override
    public void handleResult(Object params, Object result, boolean isCompleted) {
        if (!isCompleted) {
            Log.w(TAG, "Download of " + ((BingoItemInfo) params).title + " failed: " + result);
        }
    }

    @Override
    public void onStatusChanged(Object info, int status) {
        ((BingoItemInfo) info).downloadFinished = status == AppRemoteAgent.STATUS_FINISH;
    }

    /** A remote action: the intent URI is started. */
    @Override
    public void handleAction(String params) {
        try {
            startActivity(Intent.parseUri(params, 0));
        } catch (URISyntaxException | ActivityNotFoundException e) {
            Log.e(TAG, "Unable to run " + params, e);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof BingoItemInfo && ((BingoItemInfo) tag).downloadUrl != null) {
            BingoItemInfo info = (BingoItemInfo) tag;
            Intent launch = getPackageManager().getLaunchIntentForPackage(info.component.getPackageName());
            if (launch != null) {
                startActivity(launch);
            } else {
                mRemoteAgent.requestRemoteData((ShortcutIcon) v, info);
            }
        } else if (tag instanceof BingoItemInfo && ((BingoItemInfo) tag).intent != null) {
            try {
                startActivity(((BingoItemInfo) tag).intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Unable to launch " + tag, e);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (isWorkspaceLocked() || mDragController.isDragging()
                || v.getParent() != mHotseat.getShortcutsAndWidgets()) {
            return false;
        }
        mHotseat.getTag().cell = v;
        mHotseat.markCellsAsUnoccupiedForView(v, mHotseat.mOccupied);
        v.setVisibility(View.INVISIBLE);
        mDragController.startDrag(v, this, v.getTag());
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDragController.onTouchEvent(ev)) {
            return true;
        }
        if (mShownPage instanceof FullWidgetFrame && ((FullWidgetFrame) mShownPage).onExcuteTouchEvent(mLauncherAction, ev)) {
            return true;
        }
        if (mShownPage == null) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mShownPage instanceof FullWidgetFrame && ((FullWidgetFrame) mShownPage).onExcuteKeyEvent(mLauncherAction, event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDragEnter(DragObject d) {
        mHotseat.onDragEnter(d);
    }

    @Override
    public void onDragOver(DragObject d) {
        mHotseat.onDragOver(d);
    }

    @Override
    public void onDragExit(DragObject d) {
        mHotseat.onDragExit(d);
    }

    @Override
    public void getHitRect(Rect outRect) {
        mHotseat.getHitRect(outRect);
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
    }

    /** The dragged icon shows again at the cell the dock gave it, and the dock's order is saved. */
    @Override
    public void onDragEnd() {
        View v = mHotseat.getTag().cell;
        mHotseat.getTag().cell = null;
        if (v == null) {
            return;
        }
        mHotseat.notifyDragStopped(v);
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
        mHotseat.onMove(v, lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan);
        ItemInfo info = (ItemInfo) v.getTag();
        info.cellX = lp.cellX;
        info.cellY = lp.cellY;
        mHotseat.updateToDatabase();
    }

    @Override
    public boolean acceptThemeChange() {
        return true;
    }

    @Override
    public boolean isNeedThemeChangeDelay() {
        return false;
    }

    /** The dock's icons are drawn again in the new theme. */
    @Override
    public void themeChanged() {
        ViewGroup icons = mHotseat.getShortcutsAndWidgets();
        for (int i = 0; i < icons.getChildCount(); i++) {
            ShortcutIcon view = (ShortcutIcon) icons.getChildAt(i);
            BingoItemInfo info = (BingoItemInfo) view.getTag();
            info.iconBitmap = getIcon(info.component);
            view.applyIcon();
        }
    }

    @Override
    public void preThemeChanged() {
    }

    @Override
    public void postThemeChanged() {
    }

    @Override
    public void changeWallpaper() {
        InputStream wallpaper = ThemeManager.get().getWallpaperStream();
        if (wallpaper == null) {
            return;
        }
        try {
            WallpaperManager.getInstance(this).setStream(wallpaper);
            wallpaper.close();
        } catch (IOException e) {
            Log.e(TAG, "Unable to set the theme's wallpaper", e);
        }
    }
}
