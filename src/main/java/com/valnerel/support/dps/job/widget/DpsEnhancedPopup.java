/*
 * Shows a paged grid of recommended apps read from a URL given in the launching intent, lets the
 * user tick entries, and hands the ticked list to the launcher for download. onCreate parses the
 * '#'-separated PARMS extra, loads any stored list through checkContent and drops apps already
 * present, builds the pages, then starts a background fetch whose result reaches listhandler and
 * may rebuild the pages. resData is shared by all pages: page j shows the slice starting at
 * PAGE_MAX*j, and page_index, max_page and delt drive every per-page loop. Icon downloads report
 * to handler, which redraws the current page. Leaving without finishActivity posts a notification
 * that reopens this activity with the same extras.
 */
package com.valnerel.support.dps.job.widget;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.valnerel.launcher3.Utilities;
import com.valnerel.support.dps.service.DpsFileDownloadThread;
import com.valnerel.support.dps.util.DpsEnvironment;
import com.valnerel.support.dps.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DpsEnhancedPopup extends Activity implements View.OnClickListener,GestureDetector.OnGestureListener
{
	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
	/**
	 * Return codes of checkLauncherIsRunning, which download uses to choose between a broadcast,
	 * bringing the launcher forward first, or starting it with the list in extras.
	 */
	private static final int NOT_RUNNING = 0;
	private static final int RUNNING = 1;
	private static final int TOP_RUNNING = 2;

	/**
	 * Items per grid page; all paging arithmetic divides resData's size by it, e.g. 20 items give
	 * pages of 9, 9 and 2.
	 */
	private static int PAGE_MAX = 9;

	// variables defined from protocol
	private String title,message,desktopUrl,desktopName,requestUrl,btnDownStr,btnWifiStr,btnNorStr;
	/**
	 * Number of leading entries that start ticked, parsed from PARMS field 7; setupFlipperView
	 * applies it only to indices below PAGE_MAX, so at most the first page is pre-ticked.
	 */
	private int mCheckCount;
	//constants
	private final int DEFAULT_CHECK_COUNT = 0;

	private Context mContext;
	/**
	 * Filtered, de-duplicated entries shown in the grid; toggling isChecked on these objects is
	 * what the adapters and download read.
	 */
	private List<DpsEnhancedAppInfo> resData = new ArrayList<DpsEnhancedAppInfo>();
	/**
	 * List as last decoded in onCreate; listhandler compares a fresh decode against it to decide
	 * whether to rebuild the pages.
	 */
	private List<DpsEnhancedAppInfo> orglist = new ArrayList<DpsEnhancedAppInfo>();
	private WindowManager wm;
	private WindowManager.LayoutParams lp;
	private CheckBox checkbox;
	private TextView titleView,msgView,downloadBtn,wifiDownBtn,grpsDownBtn,iconView,countView;
	private LinearLayout contentLayout;
	/**
	 * Time of the first back press; onBackPressed measures the second press against it.
	 */
	private long press_time;
	private int pressCount;
	private NotificationManager nm;
	private Notification notify;
	/**
	 * Taken from the INSTALL extra and passed unchanged into the launcher broadcast, the launcher
	 * start intent, the desktop shortcut and the notification intent.
	 */
	private boolean bSilentInstall = false;
	// variables defined from resources around layouts
	private int layoutId, itemLayoutId, appListChangeId, titleId, msgId, downloadBtnId,wifiDownBtnId,grpsDownBtnId,
			gridViewId,checkboxId,srcCheckOnId,srcCheckOffId,srcDefaultIcon,selectAllStrId,selectClearStrId,selectedCountStrId;

	private List<GridView> gridViewList = new ArrayList<GridView>();
	private ViewGroup mNavigation;
	private ViewFlipper vFlipper;
	/**
	 * Set by onDown and cleared by onFling, so a fling that lifts over a grid cell does not also
	 * toggle that cell in the item click listener.
	 */
	private boolean bfromPressDown = false;
	private GestureDetector gDetector;
	/**
	 * Set only by finishActivity; onPause posts the reminder notification when this is still
	 * false.
	 */
	private boolean bInvokeFinish = false;
	/**
	 * Index of the page shown in vFlipper; every per-page loop offsets resData by PAGE_MAX times
	 * this value.
	 */
	private int page_index = 0;
	/**
	 * Page count, rounded up from resData's size.
	 */
	private int max_page = 0;
	/**
	 * Items on the last, partial page; 0 when the size is an exact multiple of PAGE_MAX, in which
	 * case every page holds PAGE_MAX items.
	 */
	private int delt = 0;

	/**
	 * Receives messages from the icon download thread; what 0 redraws the current page so getView
	 * retries loading the icon files from disk.
	 */
	Handler handler = new Handler(new Handler.Callback()
	{
		
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0 :
				{
					((GridItemsAdapter)gridViewList.get(page_index).getAdapter()).notifyDataSetChanged();
					break;
				}
				default :
				{
					Logger.logE("DpsAppinfoProtocalThread ERROR!");
					break;
				}
			}
			return false;
		}
	});

	/**
	 * Icon URLs already queued in any page's download, so flipping back to a page does not queue
	 * the same icon twice.
	 */
	private ArrayList<String> iconUrls = new ArrayList<String>();

	/**
	 * Receives the result of startDownloadContentList; it decodes the list again and rebuilds only
	 * when the size or any element differs from orglist.
	 */
	Handler listhandler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what)
			{
				case 0 :
				{
					boolean bRefresh = false;
					List<DpsEnhancedAppInfo> newlist = checkContent();
					if ( orglist.size() !=  newlist.size())
					{
						bRefresh = true;
					}
					if ( !bRefresh)
					{
						for ( int i = 0 ; i < orglist.size() ; i++ )
						{
							// Sizes are equal here, so indexing newlist by the positions of
							// orglist stays in range.
							if (!DpsEnhancedAppInfo.equals(orglist.get(i) , newlist.get(i)))
							{
								bRefresh = true;
								break;
							}
						}
					}
					// A changed but empty list is ignored, leaving the pages already shown in
					// place.
					if ( bRefresh && newlist.size() > 0 )
					{
						resData.clear();
						for ( DpsEnhancedAppInfo it : newlist)
						{
							// contains drops repeated entries, and isDesktopEntryContained drops
							// apps that are installed or already on the launcher desktop.
							if (!resData.contains(it) && !isDesktopEntryContained(it.getPackagename()))
								resData.add(it);
						}

						if (resData.size() != 0)
						{
							// setupFlipperView only appends pages, dots and grids, so all three
							// must be emptied first or the old pages would stay in front of the
							// new ones.
							vFlipper.removeAllViews();
							gridViewList.clear();
							mNavigation.removeAllViews();
							setupFlipperView();
						}
						else
						{
							showToast(getString(DpsEnvironment.getResourceId(mContext, "dps_no_content", "string")));
							finishActivity();
						}
					}
					break;
				}
				default :
					Logger.logE("DpsAppinfoProtocalThread ERROR!");
					break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// PARMS holds eight '#'-separated fields: title, message, three button labels, desktop
		// shortcut icon URL, shortcut name, and the initial check count.
		if ( this.getIntent() != null)
		{
		    Intent intent = this.getIntent();
			String stringparms = intent.getStringExtra("PARMS");
			String[] strSet = stringparms.split("#");
			title = strSet[0];
			message = strSet[1];
			btnDownStr = strSet[2];
			btnWifiStr = strSet[3];
			btnNorStr = strSet[4];
			desktopUrl = strSet[5];
			desktopName = strSet[6];
			mCheckCount = Integer.parseInt(strSet[7]);
			if ( mCheckCount == 0)
				mCheckCount = DEFAULT_CHECK_COUNT;
			requestUrl = intent.getStringExtra("APPINFO");
			bSilentInstall = intent.getBooleanExtra("INSTALL", bSilentInstall);
		}

		// Without an http request URL there is nothing to load; finishActivity closes at once and
		// suppresses the notification.
		if ( requestUrl.isEmpty() || !requestUrl.startsWith("http") )
		{
			finishActivity();
			return;
		}

		// checkContent runs synchronously; with nothing decoded only the fetch is started and the
		// pages stay empty until listhandler fills resData, while a non-empty list is filtered and
		// shown at once.
		orglist = checkContent();
		if ( orglist.size() == 0)
		{
			startDownloadContentList();
		}
		else
		{
			for ( DpsEnhancedAppInfo it : orglist)
			{
				if (!resData.contains(it) && !isDesktopEntryContained(it.getPackagename()))
					resData.add(it);
			}

			if (resData.size() == 0)
			{
				showToast(getString(DpsEnvironment.getResourceId(this, "dps_no_content", "string")));
				finishActivity();
				return;
			}
		}
		// Resource IDs are resolved only after the early exits, and must be ready before inflating
		// the layout and before setupFlipperView reads the string and drawable IDs.
		initResourceIds();

		contentLayout = (LinearLayout) View.inflate(this, layoutId, null);
		iconView  = (TextView) contentLayout.findViewById(appListChangeId);
		iconView.setOnClickListener(this);
		countView = (TextView) contentLayout.findViewById(DpsEnvironment.getResourceId(this, "dps_selected_msg", "id"));
		titleView = (TextView) contentLayout.findViewById(titleId);
		titleView.setText(title);
		msgView = (TextView) contentLayout.findViewById(msgId);
		msgView.setText(message);

		downloadBtn = (TextView) contentLayout.findViewById(downloadBtnId);
		downloadBtn.setOnClickListener(this);
		downloadBtn.setText(btnDownStr);

		wifiDownBtn = (TextView) contentLayout.findViewById(wifiDownBtnId);
		wifiDownBtn.setOnClickListener(this);
		wifiDownBtn.setText(btnWifiStr);

		grpsDownBtn = (TextView) contentLayout.findViewById(grpsDownBtnId);
		grpsDownBtn.setOnClickListener(this);
		grpsDownBtn.setText(btnNorStr);

		wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		lp = new WindowManager.LayoutParams();
		lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		lp.format=PixelFormat.RGBA_8888;
		lp.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

		checkbox = (CheckBox) this.contentLayout.findViewById(checkboxId);
		ViewGroup checkboxLayout = (ViewGroup)this.contentLayout.findViewById(DpsEnvironment.getResourceId(this, "desktop_checkbox_layout", "id"));
		// A launcher favorite whose intent already carries this APPINFO URL means the desktop
		// shortcut exists, so the checkbox is hidden and unticked and neither download nor back
		// adds a second one.
		if (isShortCutAdded(requestUrl))
		{
			checkbox.setChecked(false);
			checkboxLayout.setVisibility(View.GONE);
		}
		vFlipper=(ViewFlipper) contentLayout.findViewById(DpsEnvironment.getResourceId(this, "dps_viewFlipper", "id"));
		mNavigation = (ViewGroup) contentLayout.findViewById(DpsEnvironment.getResourceId(this, "page_navigation", "id"));
		gDetector = new GestureDetector(this);

		setupFlipperView();

		String networkStr = getNetStatus(getApplicationContext());
		// On Wi-Fi a single download button is shown; otherwise both the Wi-Fi and mobile buttons
		// appear, and the mobile one asks for confirmation first.
		if ("wifi".equals(networkStr))
		{
			downloadBtn.setVisibility(View.VISIBLE);
			wifiDownBtn.setVisibility(View.GONE);
			grpsDownBtn.setVisibility(View.GONE);
		}
		else
		{
			downloadBtn.setVisibility(View.GONE);
			wifiDownBtn.setVisibility(View.VISIBLE);
			grpsDownBtn.setVisibility(View.VISIBLE);
		}

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int scrWidth=dm.widthPixels;
		// Integer arithmetic truncates: a 1080 px wide screen gives 1080*88/100 = 950 px.
		lp.width = (scrWidth * 88 / 100);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		FrameLayout layout = new FrameLayout(this);
		layout.addView(contentLayout, lp);
		FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		parms.gravity = Gravity.CENTER;
		setContentView(layout,parms);

		// A stored list was shown straight away, but a fresh copy is still fetched; listhandler
		// rebuilds only if it differs. With an empty list the fetch was already started above.
		if (orglist.size() != 0)
			startDownloadContentList();
	}

	/**
	 * Builds one grid page and one navigation dot per PAGE_MAX slice of resData and appends them,
	 * so on a rebuild the caller has to clear vFlipper, gridViewList and mNavigation first. With
	 * 20 items max_page is 2 plus 1 for delt 2, and end is 9, 9 and 2; with 18 items delt is 0 and
	 * each page gets 9.
	 */
	void setupFlipperView()
	{
		if ( 0 != resData.size())
		{
			max_page = resData.size()/ PAGE_MAX;
			delt = resData.size()%PAGE_MAX;
			if ( delt != 0)
				max_page = max_page +1;
			for ( int j = 0; j < max_page ; j++ )
			{
				final LinearLayout gridlayout = (LinearLayout) LayoutInflater.from(this).inflate(DpsEnvironment.getResourceId(this, "dps_enhanced_grid", "layout"), null);
				final GridView gridView = (GridView) gridlayout.findViewById(gridViewId);
				gridViewList.add(gridView);
				GridItemsAdapter adapter = new GridItemsAdapter(this, itemLayoutId);
				gridView.setAdapter(adapter);
				int end;
				if ( delt == 0)
				{
					end = PAGE_MAX;
				}
				else if ( j == max_page - 1)
					end = delt;
				else
					end = PAGE_MAX;

				List<DpsEnhancedAppInfo> appList = new ArrayList<DpsEnhancedAppInfo>();
				for ( int m = 0; m < end ; m++ )
				{
					int index = m + ( PAGE_MAX * j );
					// Only page 0 has indices below PAGE_MAX, so even a check count of 20
					// pre-ticks at most nine entries.
					if ( index < PAGE_MAX)
					{
						if (index < mCheckCount)
							resData.get(index).setChecked(true);
					}
					appList.add(resData.get(index));
				}
				// The page list holds the same objects as resData, so a change made through
				// resData shows up when this adapter redraws.
				adapter.setAppInfos(appList);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (bfromPressDown)
						{
							// Grid positions are relative to the page; adding PAGE_MAX*page_index
							// maps them back into resData, e.g. cell 3 on page 1 is entry 12.
							int pos = position + (PAGE_MAX * page_index);
							if ( pos < resData.size() )
							{
								DpsEnhancedAppInfo info = resData.get(pos);
								info.setChecked(!info.isChecked());
								updatePageContent();
								((GridItemsAdapter)parent.getAdapter()).notifyDataSetChanged();
							}
						}
					}
				});

				vFlipper.addView(gridlayout);
				ImageView img = (ImageView) LayoutInflater.from(this).inflate(DpsEnvironment.getResourceId(this, "dps_page_nav", "layout"), null);
				LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				parm.leftMargin = 8;
				parm.rightMargin = 8;
				mNavigation.addView(img,parm);
			}
			// Each build restarts on page 0, marks its dot, refreshes the count and toggle labels,
			// and queues that page's missing icons.
			page_index = 0;
			mNavigation.getChildAt(page_index).setSelected(true);
			updatePageContent();
			startDownloadShortcutIcon();
		}
	}

	/**
	 * Reads the list bytes through DpsEnvironment.getAppDataFromUrl and decodes them; an I/O or
	 * encoding failure leaves an empty list, so callers treat failure the same as no content.
	 */
	private ArrayList<DpsEnhancedAppInfo> checkContent() {
		ArrayList<DpsEnhancedAppInfo> tmpList = new ArrayList<DpsEnhancedAppInfo>();
		byte[] data = null;
		try {
			data = DpsEnvironment.getAppDataFromUrl(mContext,requestUrl);
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		if ( data != null)
		{
			try {
				tmpList = (ArrayList<DpsEnhancedAppInfo>)DpsEnhancedAppInfo.decode(data);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return tmpList;
	}

	/**
	 * Queues icons for the current page only, skipping any whose file already exists at its
	 * download path or that an earlier call has queued; the thread is started even when nothing is
	 * queued.
	 */
	private void startDownloadShortcutIcon()
	{
		ArrayList<String> downloadUrls = new ArrayList<String>();
		int end;
		if ( delt == 0)
			end = PAGE_MAX;
		else if ( page_index == max_page - 1 )
			end = delt;
		else
			end = PAGE_MAX;

		for ( int m = 0; m < end ; m++)
		{
			int index = m + ( PAGE_MAX * page_index );
			DpsEnhancedAppInfo appinfo = resData.get(index);
			File file = new File(DpsEnvironment.getDownloadFilePath(appinfo.getIconUrl()));
			if ( !file.exists() )
			{
				if ( !iconUrls.contains(appinfo.getIconUrl()))
				{
					downloadUrls.add(appinfo.getIconUrl());
					iconUrls.add(appinfo.getIconUrl());
				}
			}
		}
		DpsFileDownloadThread dpsPngDataRunable = new DpsFileDownloadThread(this ,downloadUrls, handler);
		dpsPngDataRunable.setbUpdateOnce(false);
		dpsPngDataRunable.setDownloadPath(DpsEnvironment.getDownloadPath());
		new Thread(dpsPngDataRunable).start();
	}

	/**
	 * Ticks every entry on the current page, sets the toggle label to its clear text, and counts
	 * ticked entries across all pages for the count label.
	 */
	private void selectPageAllContent()
	{
		int end;
		if ( delt == 0)
			end = PAGE_MAX;
		else if ( page_index == max_page - 1 )
			end = delt;
		else
			end = PAGE_MAX;
		for ( int m = 0; m < end ; m++)
		{
			int index = m + (  PAGE_MAX * page_index );
			DpsEnhancedAppInfo appinfo = resData.get(index);
			appinfo.setChecked(true);
		}
		((GridItemsAdapter)gridViewList.get(page_index).getAdapter()).notifyDataSetChanged();
		iconView.setText(selectClearStrId);


		int selected_num = 0;
		for ( int m = 0; m < resData.size() ; m++)
		{
			DpsEnhancedAppInfo appinfo = resData.get(m);
			if ( appinfo.isChecked())
				selected_num++;
		}
		countView.setText(getString(selectedCountStrId,selected_num));
	}

	/**
	 * Mirror of selectPageAllContent: unticks the current page only, so ticks on other pages stay
	 * counted.
	 */
	private void clearPageAllContent()
	{
		int end;
		if ( delt == 0)
			end = PAGE_MAX;
		else if ( page_index == max_page - 1 )
			end = delt;
		else
			end = PAGE_MAX;
		for ( int m = 0; m < end ; m++)
		{
			int index = m +  PAGE_MAX * page_index;
			DpsEnhancedAppInfo appinfo = resData.get(index);
			appinfo.setChecked(false);
		}
		((GridItemsAdapter)gridViewList.get(page_index).getAdapter()).notifyDataSetChanged();
		iconView.setText(selectAllStrId);

		int selected_num = 0;
		for ( int m = 0; m < resData.size() ; m++)
		{
			DpsEnhancedAppInfo appinfo = resData.get(m);
			if ( appinfo.isChecked())
				selected_num++;
		}
		countView.setText(getString(selectedCountStrId,selected_num));
	}

	/**
	 * Returns true when every entry on the current page is ticked, and sets the toggle label to
	 * match; onClick uses the result to pick the direction. With 2 of 9 ticked it returns false,
	 * shows the select-all text, and a click then ticks all nine.
	 */
	private boolean updatePageContent()
	{
		int selected_num = 0;
		for ( int m = 0; m < resData.size() ; m++)
		{
			DpsEnhancedAppInfo appinfo = resData.get(m);
			if ( appinfo.isChecked())
				selected_num++;
		}
		countView.setText(getString(selectedCountStrId,selected_num));

		int end;
		if ( delt == 0)
			end = PAGE_MAX;
		else if (page_index == max_page - 1 )
			end = delt;
		else
			end = PAGE_MAX;
		for ( int m = 0; m < end ; m++)
		{
			int index = m + (  PAGE_MAX* page_index);
			DpsEnhancedAppInfo appinfo = resData.get(index);
			if ( !appinfo.isChecked())
			{
				iconView.setText(selectAllStrId);
				((GridItemsAdapter)gridViewList.get(page_index).getAdapter()).notifyDataSetChanged();
				return false;
			}
		}
		iconView.setText(selectClearStrId);
		((GridItemsAdapter)gridViewList.get(page_index).getAdapter()).notifyDataSetChanged();
		return true;
	}

	/**
	 * Downloads the list at requestUrl into the app-data path on a background thread; completion
	 * posts to listhandler, which reloads it through checkContent.
	 */
	private void startDownloadContentList()
	{
		ArrayList<String> fileUrls = new ArrayList<String>();
		fileUrls.add(requestUrl);
		DpsFileDownloadThread dpsGetDataRunable = new DpsFileDownloadThread(this,fileUrls,listhandler);
		dpsGetDataRunable.setDownloadPath(DpsEnvironment.getAppdataDownloadPath(this));
		new Thread(dpsGetDataRunable).start();
	}

	/**
	 * Collects ticked entries across all pages and appends the device uid to each download URL,
	 * adding '&' only when the URL lacks a trailing one: "d?id=5" becomes "d?id=5&" plus the uid.
	 * With none ticked it only shows a toast and the popup stays open; otherwise it hands the list
	 * to the launcher by a route chosen from its running state and then closes.
	 */
	private void download(boolean bWifiMode, boolean bSilent)
	{
		ArrayList<DpsEnhancedAppInfo> chosen = new ArrayList<DpsEnhancedAppInfo>();
		int count = 0;
		for ( int pos = 0; pos < resData.size(); pos++ )
		{
			if ( resData.get(pos).isChecked())
			{
				chosen.add(resData.get(pos));
				count++;
			}
		}

		String uid = DpsEnvironment.getUid(mContext);
		for ( int i = 0 ; i < chosen.size() ; i ++ )
		{
			String downloadUrl = chosen.get(i).getDwndUrl();
			chosen.get(i).setDwndUrl(
					new StringBuilder(downloadUrl).append(downloadUrl.endsWith("&") ? "" : "&").append(uid).toString());
		}

		if (count == 0)
		{
			showToast(getString(DpsEnvironment.getResourceId(this, "dps_no_selected", "string")));
		}
		else
		{
			if (checkbox.isChecked())
				addShortCut(desktopName, desktopUrl);

			// TOP_RUNNING broadcasts the list directly; RUNNING brings the launcher forward before
			// broadcasting; NOT_RUNNING starts the launcher with the list in intent extras under
			// the same keys the broadcast uses.
			int running = checkLauncherIsRunning(DpsEnvironment.getValneRelLauncherPkgName(this), "com.valnerel.launcher3.Launcher");
			if ( running == TOP_RUNNING )
			{
				sendBroadCastForHandleIcons(chosen, bWifiMode, bSilent);
				Logger.logE("checkLauncherIsTopRunning \uff1atrue");
			}
			else if ( running == RUNNING )
			{
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.addCategory("valnerel.intent.category.IBINGOLAUNCHER");
				try {
					startActivity(intent);
				} catch ( ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
				clearDefaultLauncher();
				sendBroadCastForHandleIcons(chosen, bWifiMode, bSilent);
				Logger.logE("checkLauncherIsTopRunning \uff1afalse");
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.addCategory("valnerel.intent.category.IBINGOLAUNCHER");
				Bundle extraBundle = new Bundle();
				extraBundle.putParcelableArrayList("APPS", chosen);
				extraBundle.putBoolean("WIFIMODE", bWifiMode);
				extraBundle.putBoolean("INSTALL",bSilent);
				intent.putExtras(extraBundle);
				try {
					startActivity(intent);
				} catch ( ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
				Logger.logE("checkLauncherIsRunning \uff1afalse");
				clearDefaultLauncher();
			}
			finishActivity();
		}
	}
	/**
	 * The receiver gets the chosen entries under APPS, the Wi-Fi flag under WIFIMODE and the
	 * install flag under INSTALL.
	 */
	void sendBroadCastForHandleIcons(ArrayList<DpsEnhancedAppInfo> infos, boolean autoDownload, boolean bSilentInstall)
	{
		Intent action = new Intent();
		action.setAction("com.valnerel.intent.broadcast.ENHANCED_APPS");
		action.putParcelableArrayListExtra("APPS", infos);
		action.putExtra("WIFIMODE", autoDownload);
		action.putExtra("INSTALL",bSilentInstall);
		sendBroadcast(action);
	}

	private void showToast(String str)
	{
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.setGravity((Gravity.BOTTOM), 0, 0);
		toast.show();
	}

	/**
	 * Starts an activity for the ACTION_REQUEST action with fixed extras; any failure, including
	 * no matching activity, is caught and printed so the download flow goes on.
	 */
	private void clearDefaultLauncher()
	{
		ComponentName launcher = new ComponentName(" ", " ");
		Intent newintent = new Intent("android.security.action.ACTION_REQUEST");
		newintent.putExtra("function", "sign");
		newintent.putExtra("appComponent", launcher);
		newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		try
		{
			startActivity(newintent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Scans up to eight recent tasks; existID counts task and home-app matches whose top activity
	 * belongs to a home app. A task topped by the given activity makes the result RUNNING, and
	 * TOP_RUNNING when it is the first such match, or the second when this app's package is
	 * pkgname, since this popup's own task then counts first if that package also handles home.
	 */
	private int checkLauncherIsRunning(String pkgname, String activity)
	{
		ActivityManager mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = mActivityManager.getRunningTasks(8);
		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_HOME);
    	List<ResolveInfo> homelist = getPackageManager().queryIntentActivities(main, 0);
    	int runType = NOT_RUNNING;
    	int existID = 0;
    	for ( int j = 0 ; j < list.size(); j++)
    	{
    		for (int i = 0; i < homelist.size(); i++)
    		{
    			if (list.get(j).topActivity.getPackageName().equals(homelist.get(i).activityInfo.packageName))
    			{
    				existID++;
    				if ( activity.equals(list.get(j).topActivity.getClassName()))
    				{
    					runType = RUNNING;
    					if ( getPackageName().equals(pkgname))
    					{
    						if ( existID == 2 )
    							return TOP_RUNNING;
    					}
    					else
    					{
    						if ( existID == 1 )
    							return TOP_RUNNING;
                    	}
    				}
    			}
    		}
    	}
    	return runType;
	}

	/**
	 * Maps the active network to "wifi", "gprs" or "none"; no network and any other type, such as
	 * Ethernet, give "none", and onCreate only tests for "wifi".
	 */
	public static String getNetStatus(Context context)
	{
		ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
		if (networkinfo == null)
			return  "none";
		else if(networkinfo.getType() == ConnectivityManager.TYPE_WIFI)
		{
			return  "wifi";
		}
		else if(networkinfo.getType() == ConnectivityManager.TYPE_MOBILE)
		{
			return  "gprs";
		}
		return "none";
	}

   @Override
   protected void onResume() {
       super.onResume();
   }
   
   /**
    * URL-encodes the request URL and asks the launcher's favorites provider, reached through a
    * context of the launcher package, for any intent containing "APPINFO=" and that value; a
    * missing package, a failing query or no rows all give false.
    */
   private boolean isShortCutAdded(String urlString){
	   boolean isInstallShortcut = false;
	   String encodedURL = "";
		try {
			encodedURL = URLEncoder.encode(urlString, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

       Cursor c = null;
		final String where = "intent like ?";
		final String[] whereArgs = new String[]{ "%%" + "APPINFO" + "=" + encodedURL + "%%"};
       final String AUTHORITY = "com.valnerel.launcher.settings";
		final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
	   Context context = null;
	   try {
		   context = createPackageContext(DpsEnvironment.getValneRelLauncherPkgName(this),Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
	        return isInstallShortcut;
		}
       try{
           c = context.getContentResolver().query(
                   CONTENT_URI, null, where, whereArgs, null);
           if(c != null && c.getCount() > 0){
               isInstallShortcut = true;
           }
       }catch(Exception e){
       }finally{
       	if(c != null){
       		c.close();
       	}
       }
       return isInstallShortcut;
   }
    
   /**
    * True when DpsEnvironment.containsAppPackage already knows the package; otherwise a favorites
    * row whose intent contains "component=" plus the package and '/' counts, e.g. package a.b
    * matches "component=a.b/.Main".
    */
   private boolean isDesktopEntryContained(String pkgname)
   {
	   if ( DpsEnvironment.containsAppPackage(mContext, pkgname))
		   return true;
	   boolean result = false;
	   Cursor c = null;
       final String where = "intent like ?";
       final String[] whereArgs = new String[]{ "%%" + "component=" + pkgname + "/" + "%%"};
       final String AUTHORITY = "com.valnerel.launcher.settings";
       final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
	   Context context = null;
	   try {
		   context = createPackageContext(DpsEnvironment.getValneRelLauncherPkgName(this),Context.CONTEXT_IGNORE_SECURITY);
	   } catch (PackageManager.NameNotFoundException e) {
		   e.printStackTrace();
		   return result;
	   }
       try{
           c = context.getContentResolver().query(CONTENT_URI, null, where, whereArgs, null);
           if(c != null && c.getCount() > 0){
               result = true;
           }
       }catch(Exception e){
       }finally{
       	if(c != null){
       		c.close();
       	}
       }
       return result;
   }
   
   /**
    * Broadcasts a shortcut install whose launch intent reopens this popup class in the launcher
    * package with the same PARMS, APPINFO and INSTALL values; that APPINFO value is what
    * isShortCutAdded later finds. The icon comes from the downloaded file for shortcutUrl.
    */
   private void addShortCut(String shortcutName,String shortcutUrl){
	   Bitmap bitmap = DpsEnvironment.getAppIcon(DpsEnvironment.getDownloadFilePath(shortcutUrl));
     Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");   
     shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
     shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
   	 shortcut.putExtra("duplicate", false);
     Intent launchIntent = new Intent(Intent.ACTION_MAIN);
     launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
     launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
     launchIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS); 
     launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	 launchIntent.putExtra("PARMS",getIntent().getStringExtra("PARMS"));
     launchIntent.putExtra("APPINFO",getIntent().getStringExtra("APPINFO"));
	 launchIntent.putExtra("INSTALL", bSilentInstall);
	 launchIntent.setComponent(new ComponentName(DpsEnvironment.getValneRelLauncherPkgName(this), "com.valnerel.support.dps.job.widget.DpsEnhancedPopup"));
     shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
     sendBroadcast(shortcut);
 }
   
	private void initResourceIds() {
		layoutId = DpsEnvironment.getResourceId(this, "dps_enhanced_popup", "layout");
		itemLayoutId = DpsEnvironment.getResourceId(this, "dps_notification_grid", "layout");
		appListChangeId = DpsEnvironment.getResourceId(this, "dps_next_page", "id");
		titleId = DpsEnvironment.getResourceId(this, "dps_notif_title", "id");
		msgId = DpsEnvironment.getResourceId(this, "dps_notif_msg", "id");
		downloadBtnId = DpsEnvironment.getResourceId(this,"onekey_download_btn", "id");
		wifiDownBtnId = DpsEnvironment.getResourceId(this,"wifi_download_btn", "id");
		grpsDownBtnId = DpsEnvironment.getResourceId(this,"gprs_download_btn", "id");
		gridViewId = DpsEnvironment.getResourceId(this, "dps_grid_items", "id");
		checkboxId = DpsEnvironment.getResourceId(this,"desktop_checkbox", "id");
		srcCheckOnId = DpsEnvironment.getResourceId(this, "dps_checkbox_on", "drawable");
		srcCheckOffId = DpsEnvironment.getResourceId(this, "dps_checkbox_off", "drawable");
		srcDefaultIcon = DpsEnvironment.getResourceId(this, "dps_icon_loading", "drawable");
		selectClearStrId = DpsEnvironment.getResourceId(this, "dps_select_clear", "string");
		selectedCountStrId = DpsEnvironment.getResourceId(this, "dps_selected_count", "string");
		selectAllStrId = DpsEnvironment.getResourceId(this, "dps_select_all", "string");
	}

	// intended finish, so onPause does not post the reminder notification
	private void finishActivity()
	{
		bInvokeFinish = true;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Every pause ends the popup, so switching away closes it; unless finishActivity was used, a
	 * notification is posted first so the user can reopen it.
	 */
	@Override
	protected void onPause() {
		if(!bInvokeFinish)
		{
			setupNotification();
		}
		finish();
		super.onPause();
	}

	/**
	 * The notification cannot be swept away but is removed when tapped, which reopens this
	 * activity with the original extras. A random request code keeps each PendingIntent distinct,
	 * while the fixed ID from the alert title resource makes a new notification replace the
	 * previous one.
	 */
	private void setupNotification()
	{
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notify = new Notification();
		notify.flags |= Notification.FLAG_NO_CLEAR;
		notify.flags |= Notification.FLAG_AUTO_CANCEL;
		notify.tickerText = title;
		notify.icon = DpsEnvironment.getResourceId(this, "dps_popup_status", "drawable");
		notify.contentView = new RemoteViews(getPackageName(), DpsEnvironment.getResourceId(this, "dps_notification_view", "layout"));
		notify.contentView.setImageViewBitmap(DpsEnvironment.getResourceId(this, "status_icon", "id"), DpsEnvironment.getAppIcon(DpsEnvironment.getDownloadFilePath(desktopUrl)));
		notify.contentView.setTextViewText(DpsEnvironment.getResourceId(this, "status_text_title", "id"), title);
		notify.contentView.setTextViewText(DpsEnvironment.getResourceId(this, "status_text_msg", "id"), message);

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    // On Lollipop and later the title and message text are set to black.
	    if (Utilities.isLmpOrAbove()) {
            notify.contentView.setTextColor(DpsEnvironment.getResourceId(this, "status_text_title", "id"), Color.BLACK);
            notify.contentView.setTextColor(DpsEnvironment.getResourceId(this, "status_text_msg", "id"), Color.BLACK);
	    }

		intent.putExtra("PARMS",getIntent().getStringExtra("PARMS"));
		intent.putExtra("APPINFO",getIntent().getStringExtra("APPINFO"));
		intent.putExtra("INSTALL", bSilentInstall);
		intent.setClass(getApplicationContext(), DpsEnhancedPopup.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, new Random(System.currentTimeMillis()).nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notify.contentIntent = contentIntent;
		nm.notify(DpsEnvironment.getResourceId(this, "dps_alert_title", "string"), notify);
	}

	/**
	 * The one-key and Wi-Fi buttons download in Wi-Fi mode at once; the mobile button goes through
	 * a confirmation dialog; the toggle label flips the current page between all ticked and none.
	 */
	@Override
	public void onClick(View v) {
		if ( v == grpsDownBtn )
		{
			onClickGrpsMode();
		}
		else if ( v == downloadBtn || v == wifiDownBtn )
		{
			download(true, bSilentInstall);
		}
		else if ( v == iconView)
		{
			if ( resData.size() == 0)
				return;
			boolean bAllSelected = updatePageContent();
			if ( bAllSelected )
				clearPageAllContent();
			else
				selectPageAllContent();
		}
	}

    /**
     * Confirming downloads with the Wi-Fi flag false; cancelling only closes the dialog and keeps
     * the popup open.
     */
    private void onClickGrpsMode()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(DpsEnvironment.getResourceId(this, "dps_alert_title", "string"));
        builder.setMessage(DpsEnvironment.getResourceId(this, "dps_alert_message", "string"));
        builder.setPositiveButton(DpsEnvironment.getResourceId(this, "download", "string"),
                new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		download(false, bSilentInstall);
        		dialog.dismiss();
        	}
        });
        builder.setNegativeButton(DpsEnvironment.getResourceId(this, "dps_cancel", "string"), new DialogInterface.OnClickListener() {

        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		dialog.dismiss();
        	}
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

	/**
	 * Closing needs two presses within 3000 ms, and super is not called, so a single press never
	 * closes. Presses at 0 and 2500 ms close and add the shortcut if ticked; presses at 0 and 4000
	 * ms restart the window from 4000.
	 */
	@Override
	public void onBackPressed() {
		pressCount++;
		if ( pressCount == 1)
		{
			press_time = System.currentTimeMillis();
			showToast(getString(DpsEnvironment.getResourceId(this, "dps_exit_hint", "string")));
		}
		else if ( pressCount == 2)
		{
			if (System.currentTimeMillis() - press_time <= 3000)
			{
				if (checkbox.isChecked())
					addShortCut(desktopName, desktopUrl);
				finishActivity();
			}
			else
			{
				pressCount = 1;
				press_time = System.currentTimeMillis();
				showToast(getString(DpsEnvironment.getResourceId(this, "dps_exit_hint", "string")));
			}
		}
	}
	/**
	 * View references cached in each grid cell's tag so recycled cells skip findViewById.
	 */
	class Holder {
		ImageView thumb;
		TextView name;
	}
	
	/**
	 * One adapter per page over that page's slice. The thumb's background holds the app icon and
	 * its foreground image the tick state.
	 */
	private class GridItemsAdapter extends BaseAdapter {
		List<DpsEnhancedAppInfo> appInfos = new ArrayList<DpsEnhancedAppInfo>();
		int layoutId;
		Context mContext;

		public GridItemsAdapter(Context context ,int itemLayout) {
			mContext = context;
			layoutId = itemLayout;
		}

		public List<DpsEnhancedAppInfo> getAppInfos() {
			return appInfos;
		}

		public void setAppInfos(List<DpsEnhancedAppInfo> appInfos) {
			this.appInfos = appInfos;
		}

		@Override
		public int getCount() {
			return appInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return appInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null)
			{
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(layoutId, null);
				holder.thumb = (ImageView) convertView.findViewById(DpsEnvironment.getResourceId(mContext, "theme_thumb", "id"));
				holder.name = (TextView) convertView.findViewById(DpsEnvironment.getResourceId(mContext, "theme_name", "id"));
				convertView.setTag(holder);
			}
			else
			{
				holder = (Holder) convertView.getTag();
			}

			if ( appInfos == null)
				return convertView;
			if (appInfos.size() == 0)
				return convertView;

			DpsEnhancedAppInfo info = appInfos.get(position);
			holder.name.setText(info.getName());

			// A bitmap found on disk is kept in the entry, so later redraws skip the file read;
			// until the icon file exists the loading drawable is shown, and handler's redraw after
			// download retries.
			Bitmap bmp = info.getBmp();
			if ( bmp == null)
			{
				if ( info.getIconUrl().startsWith("http") )
				{
					bmp = DpsEnvironment.getAppIcon(DpsEnvironment.getDownloadFilePath(info.getIconUrl()));
					if (bmp != null) {
						info.setBmp(bmp);
						holder.thumb.setBackgroundDrawable(new BitmapDrawable(bmp));
					} else {
						holder.thumb.setBackgroundDrawable(mContext.getResources().getDrawable(srcDefaultIcon));
					}
				}
			}
			else {
				holder.thumb.setBackgroundDrawable(new BitmapDrawable(bmp));
			}

			if (info.isChecked())
			{
				holder.thumb.setImageResource(srcCheckOnId);
			}
			else
			{
				holder.thumb.setImageResource(srcCheckOffId);
			}
			return convertView;
		}
	}

	/**
	 * Every touch goes to the gesture detector before normal dispatch so swipes over the grid are
	 * seen, while still reaching the grid so cell clicks work.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		this.gDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		bfromPressDown = true;
		return false;
	}

	/**
	 * A horizontal travel over 100 px changes page, within bounds: a start at x=500 and end at
	 * x=350 moves to the next page, the reverse to the previous one. The dots, labels and icon
	 * queue are then updated for the new page.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		bfromPressDown = false;
		if ((e2.getX() - e1.getX()) > 100)
		{
			if ( page_index > 0 )
			{
				page_index --;
				this.vFlipper.setInAnimation(this, DpsEnvironment.getResourceId(this, "dps_transin_lefttoright", "anim"));
				this.vFlipper.setOutAnimation(this, DpsEnvironment.getResourceId(this, "dps_transout_lefttoright", "anim"));
				this.vFlipper.showPrevious();
				updatePageContent();
				startDownloadShortcutIcon();
				for ( int i =0; i < max_page; i++ )
				{
					if ( i == page_index )
						mNavigation.getChildAt(page_index).setSelected(true);
					else
						mNavigation.getChildAt(i).setSelected(false);
				}
			}
		}
		else if ((e1.getX() - e2.getX()) > 100)
		{
			if ( page_index < (max_page - 1) )
			{
				page_index ++;
				this.vFlipper.setInAnimation(this, DpsEnvironment.getResourceId(this, "dps_transin_righttoleft", "anim"));
				this.vFlipper.setOutAnimation(this, DpsEnvironment.getResourceId(this, "dps_transout_righttoleft", "anim"));
				this.vFlipper.showNext();
				updatePageContent();
				startDownloadShortcutIcon();
				for ( int i =0; i < max_page; i++ )
				{
					if ( i == page_index )
						mNavigation.getChildAt(page_index).setSelected(true);
					else
						mNavigation.getChildAt(i).setSelected(false);
				}
			}
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Matches a component against this class inside the launcher package; a null component gives
	 * false.
	 */
	public static boolean isDpsEnhancedPopup(Context ctx, ComponentName cmp)
	{
		ComponentName popCmp = new ComponentName(DpsEnvironment.getValneRelLauncherPkgName(ctx), DpsEnhancedPopup.class.getName());
		return (cmp != null) && (cmp.equals(popCmp));
	}
}
