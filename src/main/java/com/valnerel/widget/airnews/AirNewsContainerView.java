/*
 * A pull-header layout that shows a news feed: the first news item fills a large header (title,
 * source, time, background image) and the rest go to a RecyclerView below it. Data arrives through
 * onGetNewsData and onPreloadFinish, which only pack a Message for mHandler, so handleGetNews,
 * setupView and the mPullHeaderIF callbacks run on the thread whose looper was current when the
 * view was built. handleGetNews hands a copy of the list to setupView, which strips the first item
 * into the header and gives the remainder to mAdapter. onFinishInflate wires every child view and
 * must have run before any data is shown. The header bitmap in mHeadViewBGBitmap is shared between
 * the image-loading callback, setupView and checkHeadViewBG.
 */
package com.valnerel.widget.airnews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerel.launcher3.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class AirNewsContainerView extends PullHeaderLayout implements
		AirNewsItemController.NewsItemControllerIF,HeaderController.HeaderControllerIF {
	public static final String TAG = "AirNewsListContainerView";
	private AirNewsContentRecyclerView mRecyclerView = null;// 资讯的recycleview

	private View mHeadView = null;
	private View mHeadContentLayout = null;
	private View mHeadTextSeperator = null;
	private AirNewsListAdapter mAdapter = null;
	private AirNewsContentRecyclerView.AirNewsContentLayoutManager mLayoutManager = null;

	private View mHeadViewSecBG = null;
	private ImageView mHeadViewBG = null;
	private TextView mHeadViewTitle = null;
	private TextView mHeadViewFrom = null;
	private TextView mHeadViewTime = null;
	private AirNewsNewsInfo mHeadViewAirNewsInfo = null;

	/**
	 * Index of the news type on screen; the scroll listener passes it to the preloader and to
	 * load-more requests.
	 */
	private int mCurrentTypeIndex = 0;
	/**
	 * Last header background delivered by the image loader; checkHeadViewBG reapplies it when
	 * images become allowed again, and it is recycled when replaced or when the header has no
	 * image.
	 */
	private Bitmap mHeadViewBGBitmap = null;
	private AirNewsItemController mItemController = null;

	public HashMap<AirNewsBaseInfo, Drawable> mLastHeadViewBG = new HashMap<AirNewsBaseInfo, Drawable>(1);

	private Button mBackTopBtn = null;

	/**
	 * Cleared as soon as either data callback is called; it is only set to true through
	 * setPreloadNeedRefresh.
	 */
	private boolean mPreloadNeedRefresh = false;

	public AirNewsContainerView(Context context) {
		super(context);
		init(context);

	}

	public AirNewsContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AirNewsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public int getCurrentTypeIndex() {
		return mCurrentTypeIndex;
	}

	public void setCurrentTypeIndex(int currentTypeIndex) {
		this.mCurrentTypeIndex = currentTypeIndex;
	}

	// what 1: news data received, what 2: preload finished
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages are packed by onGetNewsData (what 1: arg1 index, arg2 action, obj list) and
			// onPreloadFinish (what 2); both put success and throwable in the data bundle.
			switch (msg.what) {
			case 1: {
				Object obj = msg.obj;
				int index = msg.arg1;
				int action = msg.arg2;
				Bundle b = msg.getData();
				boolean success = b.getBoolean("success");
				// A null throwable put into the bundle comes back as null, so the cast is fine on
				// success.
				Throwable throwable = (Throwable) b.getSerializable("throwable");
				ArrayList<AirNewsBaseInfo> newsInfos = (ArrayList<AirNewsBaseInfo>) obj;
				handleGetNews(index, action, newsInfos, success, throwable);

				break;
			}
			case 2: {
				Bundle b = msg.getData();
				boolean success = b.getBoolean("success");
				Throwable throwable = (Throwable) b.getSerializable("throwable");
				// No null check here, so mPullHeaderIF has to be set before any preload finishes.
				mPullHeaderIF.onFinishPreload(success, throwable);
				break;
			}
			default:
				break;
			}
		}
	};

	private void handleGetNews(int index, int action,
			ArrayList<AirNewsBaseInfo> newsInfos, boolean success, Throwable throwable ) {
		// A null list is turned into a failure with a "not found" throwable, so setupView is
		// skipped but the matching finish callback still fires.
		if (newsInfos == null) {
			success = false;
			throwable = new Throwable("not found");
		}
		if (success) {
			boolean needClean = false;
			// setupView removes the head item from the list it receives; working on a shallow
			// clone leaves the list held in the Message as it was.
			ArrayList<AirNewsBaseInfo> tempInfos = (ArrayList<AirNewsBaseInfo>) newsInfos.clone();
			// refresh and init replace the whole list, so the old ads are cleaned
			if (action == 1234
					|| action == 3333
					|| action == 5555
					|| action == 2222) {
				needClean = true;
			}
			setupView(tempInfos, needClean);
		}
		// The finish callback is chosen by the action code whether or not loading succeeded, e.g.
		// action 4321 with success false skips setupView and calls onFinishLoadingMore(false,
		// throwable); codes not listed here get no callback at all.
		switch (action) {
		case 1234:
		case 3333:
			if (mPullHeaderIF != null) {
				mPullHeaderIF.onFinishRefresh(success, throwable);
			}
			break;
		case 2222:
		case 5555:
			if (mPullHeaderIF != null) {
				mPullHeaderIF.onFinishInit(success, throwable);
			}
			break;
		case 4321:
		case 4444:
			if (mPullHeaderIF != null) {
				mPullHeaderIF.onFinishLoadingMore(success, throwable);
			}
			break;
		}
	}

	/**
	 * Applies the image rule without reloading: images are allowed on Wi-Fi, or on another
	 * connected network when the stored image setting is on. If they are not allowed, the header
	 * falls back to the title bar colour; if they are allowed, the kept bitmap is reapplied, and
	 * with no kept bitmap nothing changes.
	 */
	public void checkHeadViewBG() {
		boolean loadImageCase1 = false;
		boolean loadImageCase2 = false;
		boolean wifiEnable = AirNewsUtil.isWifiEnabled(mContext);
		boolean useDefaultSetting = AirNewsSharedpreferences.getInstance()
				.getCurrentNeedLoadImage(mContext);
		boolean networkEnable = AirNewsUtil.isNetworkAvailable(mContext);

		if (wifiEnable) {
			loadImageCase1 = true;
		} else if (!wifiEnable && networkEnable && useDefaultSetting) {
			loadImageCase2 = true;
		}
		if (!loadImageCase1 && !loadImageCase2) {
			int color = mContext.getResources().getColor(R.color.airnews_title_bar_color);
			mHeadViewBG.setBackgroundColor(color);
			mHeadViewBG.setImageDrawable(null);
			mHeadViewSecBG.setVisibility(View.INVISIBLE);
		} else {
			if (mHeadViewBGBitmap != null) {
				mHeadViewSecBG.setVisibility(View.VISIBLE);
				mHeadViewBG.setImageBitmap(mHeadViewBGBitmap);
			}
		}
	}

	/**
	 * Does nothing for an empty list or when the first element is not a news info, in which case
	 * the adapter keeps its old data. The list passed in is changed: its first item is removed and
	 * the list itself becomes the adapter's data.
	 */
	public void setupView(ArrayList<AirNewsBaseInfo> newsInfos, boolean needClean) {
		if (newsInfos.size() == 0) {
			return;
		}
		if (AirNewsBaseInfo.isAirNewsInfo(newsInfos.get(0))) {
			boolean useDefaultSetting = AirNewsSharedpreferences.getInstance()
					.getCurrentNeedLoadImage(mContext);
			boolean wifiEnable = AirNewsUtil.isWifiEnabled(mContext);
			boolean networkEnable = AirNewsUtil.isNetworkAvailable(mContext);
			boolean loadImageCase1 = false;
			boolean loadImageCase2 = false;

			AirNewsNewsInfo airNewsInfo = (AirNewsNewsInfo) newsInfos.get(0);
			mHeadViewAirNewsInfo = airNewsInfo;
			// Taken out so the header story is not shown a second time in the list.
			newsInfos.remove(airNewsInfo);

			mHeadViewTitle.setText(airNewsInfo.getTitle());

			// Same network rule as checkHeadViewBG, plus the story must have at least one image
			// URL; only the first URL is loaded.
			if (airNewsInfo.getImageUrls().size() > 0 && wifiEnable) {
				loadImageCase1 = true;
			} else if (airNewsInfo.getImageUrls().size() > 0 && !wifiEnable && networkEnable
					&& useDefaultSetting) {
				loadImageCase2 = true;
			}
			if (loadImageCase1 || loadImageCase2) {
				AirNewsImageLoader.getInstance(mContext).getLoader()
						.displayImage(airNewsInfo.getImageUrls().get(0), mHeadViewBG,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String s, View view) {
								mHeadViewSecBG.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String s, View view,
									FailReason failReason) {
								mHeadViewSecBG.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingComplete(String s, View view, Bitmap bitmap) {
								mHeadViewSecBG.setVisibility(View.VISIBLE);

								// The new bitmap is stored before the old one is recycled, so
								// mHeadViewBGBitmap always holds the most recent image for
								// checkHeadViewBG.
								Bitmap srcBitmap = mHeadViewBGBitmap;
								mHeadViewBGBitmap = bitmap;

								if (srcBitmap != null && !srcBitmap.isRecycled()) {
									srcBitmap.recycle();
								}

							}

							@Override
							public void onLoadingCancelled(String s, View view) {

							}
						});
			} else {
				// With no header image, the kept bitmap is dropped so a later checkHeadViewBG
				// cannot bring back an image from an earlier story.
				if (mHeadViewBGBitmap != null && !mHeadViewBGBitmap.isRecycled()) {
					mHeadViewBGBitmap.recycle();
					mHeadViewBGBitmap = null;
				}

				int color = mContext.getResources().getColor(R.color.airnews_title_bar_color);
				mHeadViewBG.setBackgroundColor(color);
				mHeadViewBG.setImageDrawable(null);
				mHeadViewSecBG.setVisibility(View.INVISIBLE);
			}

			// A null or empty update time shows as blank text.
			if (airNewsInfo.getUpdateTime() != null && !airNewsInfo.getUpdateTime().equals("")) {
				mHeadViewTime.setText(airNewsInfo.getUpdateTime());
			} else {
				mHeadViewTime.setText("");
			}

			mHeadViewFrom.setText(airNewsInfo.getFrom());

			// The old list is captured before it is replaced so cleanADV receives exactly the
			// items being dropped, and only when the action replaces the whole list.
			ArrayList<AirNewsBaseInfo> oldInfo = mAdapter.getAirNewsInfos();
			mAdapter.setAirNewsInfos(newsInfos);
			mAdapter.notifyDataSetChanged();
			if (needClean) {
				AirNewsItemController.cleanADV(oldInfo);
			}
			mHeadTextSeperator.setVisibility(VISIBLE);
		}
	}

	@Override
	public void onPreloadFinish(int index, boolean preloadSuccess, Throwable throwable) {
		// Only posts what 2 with the result; the flag below is cleared right away on the calling
		// thread, before the handler runs.
		Message msg = mHandler.obtainMessage();
		msg.arg1 = index;
		msg.what = 2;
		Bundle b = new Bundle();
		b.putBoolean("success", preloadSuccess);
		b.putSerializable("throwable", throwable);
		msg.setData(b);
		msg.sendToTarget();

		setPreloadNeedRefresh(false);
	}

	@Override
	public boolean isPreloadNeedRefresh() {
		return mPreloadNeedRefresh;
	}

	public void setPreloadNeedRefresh(boolean preloadNeedRefresh) {
		this.mPreloadNeedRefresh = preloadNeedRefresh;
	}

	@Override
	public void onGetNewsData(int index, int action, ArrayList<AirNewsBaseInfo> newsInfos, boolean success, Throwable throwable) {
		// The list object itself travels in msg.obj; it is copied only later in handleGetNews.
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.arg1 = index;
		msg.arg2 = action;
		msg.obj = newsInfos;
		Bundle b = new Bundle();
		b.putBoolean("success", success);
		b.putSerializable("throwable", throwable);
		msg.setData(b);
		msg.sendToTarget();

		setPreloadNeedRefresh(false);
	}

	@Override
	public boolean isLastItem() {
		// True when the last fully visible position is the last adapter position, e.g. 10 items
		// with position 9 fully visible; an empty list gives -1 on both sides (NO_POSITION), so it
		// also counts as last.
		if (mLayoutManager.findLastCompletelyVisibleItemPosition() == mAdapter.getItemCount() - 1) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isFirstItem() {
		// An empty list counts as being at the top.
		if (mAdapter.getItemCount() == 0 || mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
			return true;
		}
		return false;
	}

	@Override
	public int getItemCount() {
		return mAdapter.getItemCount();
	}

	private void init(Context context) {
		initView();
	}

	private void initView() {

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHeaderController.setHeadControllerIF(this);

		mHeadView = LayoutInflater.from(mContext).inflate(
				R.layout.widget_airnews_headview, null);
		// The header view is as tall as the controller's maximum height.
		PullHeaderLayout.LayoutParams lp = new PullHeaderLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderController.getMaxHeight());
		setHeaderView(mHeadView, lp);

		mRecyclerView = (AirNewsContentRecyclerView) findViewById(R.id.widget_airnews_content_view);
		// The layout manager is a non-static inner class of the recycler view, so it is created
		// through that recycler instance.
		mLayoutManager = mRecyclerView.new AirNewsContentLayoutManager(mContext);
		mAdapter = new AirNewsListAdapter(mContext);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Runs only when an item controller is set, the list is not empty and the
				// preloader is idle. The preloader decides on preloading from the total of shown
				// plus saved items, e.g. 20 shown and 10 saved gives 30; load-more is requested
				// when the header controller reports the last item.
				if (mItemController != null && mAdapter.getItemCount()>0&& !AirNewsPreloader.get().isLoadingNews()) {
					int currentIndex = getCurrentTypeIndex();
					int currentTypeNewsCount = mItemController.getCurrentNewsCount();
					int currentTypeSavedNewsCount = AirNewsPreloader.get().getTypeNewsCount(mCurrentTypeIndex);
					AirNewsPreloader.get().checkNewsNeedPreload(mContext, currentIndex, true, currentTypeNewsCount+currentTypeSavedNewsCount);
					if (mHeaderController.isLastItem()){
						mPullHeaderIF.onLoadMore(currentIndex, currentTypeNewsCount);
					}
				}
			}
		});

		mHeadViewBG = (ImageView) mHeadView.findViewById(R.id.airnews_head_item_bg);
		mHeadViewTitle = (TextView) mHeadView.findViewById(R.id.airnews_head_item_title);
		mHeadViewFrom = (TextView) mHeadView.findViewById(R.id.airnews_head_item_end_from_txt);
		mHeadViewTime = (TextView) mHeadView.findViewById(R.id.airnews_head_item_end_time_txt);
		mHeadView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps before any header story is set do nothing; otherwise the detail activity
				// receives the story's main URL as the "uri" extra.
				if (mHeadViewAirNewsInfo != null) {
					Intent intent = new Intent(mContext, AirNewsDetailActivity.class);
					intent.putExtra("uri", mHeadViewAirNewsInfo.getNewsMainUrl());
					mContext.startActivity(intent);
				}
			}
		});
		mHeadContentLayout = findViewById(R.id.airnews_first_news_content_layout);

		mHeadTextSeperator = findViewById(R.id.airnews_head_item_end_seperator1);
		mHeadViewSecBG = mHeadView.findViewById(R.id.airnews_head_item_second_bg);

		mBackTopBtn = (Button) findViewById(R.id.widget_airnews_content_back_top_btn);
		mBackTopBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps the list to its first item and also returns the pull header to its normal
				// position.
				mRecyclerView.scrollToPosition(0);
				moveToNormal();
			}
		});
		int color = mContext.getResources().getColor(R.color.airnews_title_bar_color);
		setBackground(new ColorDrawable(color));

		mLayoutManager.setHeaderController(mHeaderController);
	}

	@Override
	public boolean canScrollVertically(int direction) {
		boolean ret;
		if (mPullHeaderIF!=null){
			mPullHeaderIF.changeProgress(mHeaderController.getMovePercentage());
		}
		boolean isloading = AirNewsPreloader.get().isLoadingNews();
		if (mPullHeaderIF != null) {
			if (isloading){
				ret = true;
				return ret;
			}
		}
		if (mHeaderController.getScroll()>0) {
			ret = true;
			return ret;
		}else{
			if (mPullHeaderIF!=null){
				mPullHeaderIF.changeProgress(0);
				ret = false;
				return ret;
			}
		}
		ret = true;
		return ret;
	}

	public AirNewsListAdapter getAdapter() {
		return mAdapter;
	}

	public View getHeadContentLayout() {
		return mHeadContentLayout;
	}

	public RecyclerView getRecyclerView() {
		return mRecyclerView;
	}

	public ImageView getHeadViewBG() {
		return mHeadViewBG;
	}

	public void setItemController(AirNewsItemController itemController) {
		this.mItemController = itemController;
	}
}
