/*
 * Side drawer panel of the news widget: it lists toolbar entries in a ListView, with a separate
 * gift box image and a load-images toggle. Entries arrive through onGetToolbarItems, which puts a
 * home entry first, takes out the gift and recommend entries by index and posts the list to
 * mHandler. The handler either installs the list in the adapter or merges it into the entries
 * already shown. A tap opens the entry's action URL or reports the entry to the AirNewsToolbarIF
 * listener. In the listener case it also saves the index for onFinishInit to highlight and closes
 * the parent DrawerLayout; each tap records an analytics event.
 */
package com.valnerel.widget.airnews;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valnerel.launcher3.R;
import com.valnerel.util.StringUtil;

import java.util.ArrayList;

public class AirNewsToolbar extends LinearLayout implements AirNewsItemController.ToolbarItemControllerIF{

    private View mToolbar = null;
    private Context mContext = null;
    private ToggleButton mNeedImageView = null;
    private TextView textView = null;
    private ImageView imageView = null;
    private View mitemView = null;

    /**
     * Index of the last entry tapped through the listener path; onFinishInit marks the entry with
     * this index as selected. It starts at 0, which matches the prepended home entry, whose index
     * is never set.
     */
    private int savedIndex = 0;

    private AirNewsToolAdapter mAdapter;
    private ListView mToolbarRecycleView = null;

    private AirNewsToolbarIF mAirNewsToolbarIF = null;
    private ImageView giftboximageView = null;
    /**
     * Entry with index 2 from the latest list; it is removed from the list and opened by the gift
     * box image instead.
     */
    private ToolbarItem mGiftTool = null;
    /**
     * Entry with index 1; a tap on it opens its actionUrl instead of going to the listener, and it
     * stays listed only while the drawer application preference is on.
     */
    private ToolbarItem mRecommends = null;

    /**
     * Built without a Looper, so it runs on the thread that constructs the view; onGetToolbarItems
     * posts through it so the adapter is only changed there. Message 1 carries the new list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ArrayList<ToolbarItem> items = (ArrayList<ToolbarItem>) msg.obj;

                    ArrayList<ToolbarItem> srcItems = mAdapter.items;
                    // Once entries are shown, a new list only refreshes the matching entries in
                    // place, so the existing ToolbarItem objects and their isSelected flags
                    // survive; the first list replaces the adapter's data.
                    if(srcItems != null && srcItems.size() != 0){
                        handleNewToolbarItems(items);
                    }else{
                        mAdapter.setItems(items);
                    }
                    mAdapter.notifyDataSetChanged();

                    // Gift box visibility follows the preference each time a list arrives.
                    if(!AirNewsSharedpreferences.getInstance().getDrawerBoxShow(mContext)) {
                        giftboximageView.setVisibility(GONE);
                    } else {
                        giftboximageView.setVisibility(VISIBLE);
                    }
                    break;
            }
        }
    };

    public AirNewsToolbar(Context context) {
        this(context, null);
    }

    public AirNewsToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AirNewsToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        initItemsInfo();
    }

    /**
     * Dispatches by prefix: http opens a view intent for the URL, #Intent parses the string as an
     * intent URI, and store opens the app market. URLs that fail StringUtil.isValid do nothing,
     * and any exception while parsing or starting is caught and ignored.
     */
    private void handleActionUrl(String url) {
        if(StringUtil.isValid(url)) {
            try {
                if (url.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                }
                if (url.startsWith("#Intent")) {
                    Intent intent = Intent.parseUri(url, 0);
                    // The parsed intent has its selector removed and its read/write URI grant
                    // flags cleared, and it starts only when it resolves to an exported activity.
                    intent.setSelector(null);
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                    ActivityInfo info = intent.resolveActivityInfo(mContext.getPackageManager(), 0);
                    if (info != null && info.exported) {
                        mContext.startActivity(intent);
                    }
                }
                if (url.startsWith("store")) {
                    Intent startintent = new Intent(Intent.ACTION_MAIN);
                    startintent.addCategory(Intent.CATEGORY_APP_MARKET);
                    // NEW_TASK starts the market in its own task.
                    startintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(startintent);
                }
            }catch (Exception e) {

            }
        }
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation finishes, so the list, adapter and listeners are
        // set up here and not in the constructor; mHandler depends on the mAdapter created here.
        super.onFinishInflate();
        giftboximageView = (ImageView) findViewById(R.id.airnews_tools_image_giftbox);
        giftboximageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // mGiftTool stays null until a list with an index 2 entry has arrived; until then
                // the tap only closes the drawer and counts the click.
                if(mGiftTool != null) {
                    String mUrl = mGiftTool.actionUrl;
                    handleActionUrl(mUrl);
                }

                ViewParent parent = getParent();
                if(parent != null && parent instanceof DrawerLayout){
                    DrawerLayout dl = (DrawerLayout)parent;
                    dl.closeDrawer(AirNewsToolbar.this);
                }

                AirnewsTDHelper.get().createPoint(mContext, AirnewsTDHelper.KEY_DRAWERPAGE_GIFTBOX_CLICK);
            }
        });
        mAdapter = new AirNewsToolAdapter(new ArrayList<ToolbarItem>());
        mToolbarRecycleView = (ListView) findViewById(R.id.airnews_tools_recyclervview);
        mToolbarRecycleView.setAdapter(mAdapter);

        mToolbarRecycleView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i("cc", "AirnewsToolbar_item:onclick.......");
                // A tap on mobile data (Wi-Fi off, network available) with the getTrueOrFalsePoop
                // preference set shows the mobile-data confirmation popup; the tap is still
                // handled below.
                if (!AirNewsUtil.isWifiEnabled(mContext) && AirNewsSharedpreferences.getInstance()
                        .getTrueOrFalsePoop(mContext) && AirNewsUtil.isNetworkAvailable(mContext)) {
                    AirNewsRefreshView.showGprsConfirmPopIfNecessary(mContext, AirNewsToolbar.this);
                }

                ToolbarItem item = (ToolbarItem)adapterView.getItemAtPosition(i);
                if(item != null){
                    // The recommend entry is matched by index and not by identity, because merged
                    // lists keep the older objects in the adapter.
                    if(mRecommends != null && item.index == mRecommends.index){
                        String mRecUrl = mRecommends.actionUrl;
                        handleActionUrl(mRecUrl);
                        AirnewsTDHelper.get().createPoint(mContext, AirnewsTDHelper.KEY_DRAWERPAGE_APP_CLICK,
                                Integer.toString(item.index), item.keyString);
                    } else {
                        Log.i("cc", "AirnewsToolbar_item:onclick.......");
                        if(item != null && mAirNewsToolbarIF != null)
                            mAirNewsToolbarIF.onClickToolbarItem(item.keyString, item.index);

                        // Saved for onFinishInit; the highlight itself changes only when
                        // onFinishInit(true) runs.
                        savedIndex = item.index;
                        ViewParent parent = getParent();
                        if(parent != null && parent instanceof DrawerLayout){
                            DrawerLayout dl = (DrawerLayout)parent;
                            dl.closeDrawer(AirNewsToolbar.this);
                        }
                    }
                    // Analytics: entries titled with the recommend string count as app clicks, and
                    // all others count as plain drawer clicks.
                    if(mRecommends != null && item.index == mRecommends.index){
                        // its click is counted above
                    } else if(item.keyString.equals(mContext.getResources().getString(R.string.airnews_tools_item_recommend))){
                        AirnewsTDHelper.get().createPoint(mContext, AirnewsTDHelper.KEY_DRAWERPAGE_APP_CLICK,
                                Integer.toString(item.index), item.keyString);
                    } else {
                        AirnewsTDHelper.get().createPoint(mContext, AirnewsTDHelper.KEY_DRAWERPAGE_CLICK,
                                Integer.toString(item.index), item.keyString);
                    }
                }
            }
        });
        // The initial state comes from the saved preference; each change is saved before the
        // listener is told, so a listener that reads the preference sees the new value.
        mNeedImageView = (ToggleButton) findViewById(R.id.airnews_tools_end_need_loadimage);
        boolean needLoadImage = AirNewsSharedpreferences.getInstance().getCurrentNeedLoadImage(mContext);
        mNeedImageView.setChecked(needLoadImage);
        mNeedImageView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AirNewsSharedpreferences.getInstance().saveCurrentNeedLoadImage(mContext, b);
                if(mAirNewsToolbarIF != null)
                    mAirNewsToolbarIF.onLoadImageChanged();
            }
        });
    }

    private void initItemsInfo() {
    }


    /**
     * Adapter over ToolbarItem entries; items is either replaced by setItems or edited in place by
     * handleNewToolbarItems, and callers call notifyDataSetChanged after either.
     */
    private class AirNewsToolAdapter extends BaseAdapter {

        public ArrayList<ToolbarItem> items = new ArrayList<ToolbarItem>();

        AirNewsToolAdapter(ArrayList<ToolbarItem> items) {
            this.items = items;
        }

        public void setItems(ArrayList<ToolbarItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list reads as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items != null ? items.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // Ids are positions, so they change whenever entries move.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled, so the title, colour and icon are set again on every call.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.widget_airnews_tools_item_layout, viewGroup, false);
            }
            ToolbarItem item = items.get(i);

            TextView textView = (TextView) view.findViewById(R.id.airnews_tools_item_title);
            ImageView imageView = (ImageView) view.findViewById(R.id.airnews_tools_item_image);

            textView.setText(item.keyString);
            textView.setTextColor(Color.BLACK);
            // Icons show only when both the normal and the focus image strings are non-empty;
            // otherwise the hot placeholder drawable is used.
            if (item.imageUrl != null && !item.imageUrl.equals("") && item.imageFocusUrl != null && !item.imageFocusUrl.equals("")) {
                imageView.setVisibility(View.VISIBLE);
                if (item.isSelected) {

                    // Image strings are either http URLs loaded by the image loader or decimal
                    // drawable ids; the home entry stores its icons as String.valueOf of a
                    // drawable id, which Integer.parseInt turns back into that same id here.
                    if(item.imageFocusUrl.startsWith("http")) {
                        AirNewsImageLoader.getInstance(mContext).getLoader().displayImage(item.imageFocusUrl, imageView,
                                AirNewsImageLoader.getInstance(mContext).getToolBarOption());
                    } else {
                        imageView.setImageResource(Integer.parseInt(item.imageFocusUrl));
                    }

                    int color = mContext.getResources().getColor(R.color.airnews_toolbar_item_selected);
                    textView.setTextColor(color);
                } else {

                    if(item.imageUrl.startsWith("http")) {
                        AirNewsImageLoader.getInstance(mContext).getLoader().displayImage(item.imageUrl, imageView,
                                AirNewsImageLoader.getInstance(mContext).getToolBarOption());
                    } else {
                        imageView.setImageResource(Integer.parseInt(item.imageUrl));
                    }

                }
            } else {
                imageView.setImageResource(R.drawable.airnews_tools_item_image_hot);
            }

            return view;
        }
    }

    public View getToolBar() {
        return mToolbar;
    }

    /**
     * One drawer entry. index identifies it across refreshes and picks out the recommend (1) and
     * gift (2) entries; imageUrl and imageFocusUrl hold the normal and selected icons.
     */
    public static class ToolbarItem {
        public int index = 0;
        public String keyString = null;
        public String imageUrl = null;

        public String actionUrl = null;
        public int show = 0;

        public ToolbarActionHandler actionHandler = null;

        public String imageFocusUrl = null;

        public boolean isSelected = false;

    }

    public static interface ToolbarActionHandler {
        public void doClick(String tag, int index);
    }

    public void setAirNewsToolbarIF(AirNewsToolbarIF airNewsToolbarIF) {
        mAirNewsToolbarIF = airNewsToolbarIF;
    }

    /**
     * Receives entry taps with their title and index, and changes of the load-image toggle.
     */
    public static interface AirNewsToolbarIF {

        public void onClickToolbarItem(String tag, int index);

        public void onLoadImageChanged();
    }

    /**
     * Marks every entry whose index equals savedIndex as selected, clears the rest and redraws;
     * nothing happens when success is false. With savedIndex 0, the home entry is highlighted.
     */
    public void onFinishInit(boolean success) {

        if(success) {
            if(mAdapter!= null && mAdapter.items != null) {
                for(int i = 0; i < mAdapter.items.size(); i++) {
                    ToolbarItem item = mAdapter.items.get(i);
                    if(item.index == savedIndex) {
                        item.isSelected = true;
                    } else {
                        item.isSelected = false;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onGetToolbarItems(ArrayList<ToolbarItem> itemArray, boolean bSucc, Throwable error) {
        if (itemArray != null && itemArray.size() > 0) {
            // The home entry goes first, with its icons stored as drawable ids in string form and
            // its index left at 0.
            ToolbarItem item = new ToolbarItem();
            item.keyString = mContext.getResources().getString(R.string.airnews_tools_item_home);
            item.imageUrl = String.valueOf(R.drawable.airnews_tools_item_img_home_0);
            item.imageFocusUrl = String.valueOf(R.drawable.airnews_tools_item_img_home_1);
            itemArray.add(0, item);
            // If several entries share index 1 or 2, the last one wins; when the new list has no
            // such entry, the earlier reference is kept.
            for(int i = 0 ; i < itemArray.size() ; i++){
                ToolbarItem indexTool = itemArray.get(i);
                if(indexTool.index == 1){
                    mRecommends = indexTool;
                }
                if(indexTool.index == 2){
                    mGiftTool = indexTool;
                }
            }
            // Taken out of the list because the gift box image opens it.
            itemArray.remove(mGiftTool);
            if(!AirNewsSharedpreferences.getInstance().getDrawerApplicationShow(mContext)) {
                itemArray.remove(mRecommends);
            }

            // Handed to mHandler so the adapter is changed on the handler's thread.
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            msg.obj = itemArray;
            msg.sendToTarget();
        }
    }

    /**
     * Copies the index, title and both icon strings onto the shown entry with the same index;
     * actionUrl, isSelected and the other fields keep their old values, and new entries with no
     * match are not added. Example: if the shown indexes are [0,1,3] and the new ones are [0,3,4],
     * entries 0 and 3 are updated, 4 is ignored and 1 stays.
     */
    private void handleNewToolbarItems(ArrayList<ToolbarItem> itemArray) {
        if(itemArray == null || mAdapter.items == null || mAdapter.items.size() == 0) {
            return;
        }

        for (int i = 0; i < itemArray.size(); i ++) {
            ToolbarItem item = itemArray.get(i);
            ToolbarItem srcItem = null;

            for(int j = 0; j < mAdapter.items.size(); j++) {
                ToolbarItem temp = mAdapter.items.get(j);
                if(temp.index == item.index) {
                    srcItem = temp;
                    break;
                }
            }

            if(srcItem != null) {
                srcItem.index = item.index;
                srcItem.keyString = item.keyString;
                srcItem.imageFocusUrl = item.imageFocusUrl;
                srcItem.imageUrl = item.imageUrl;
            }
        }
    }

}
