/*
 * Holds one news entry for the widget's news list and moves it between three forms: a database
 * row, a JSON object from the feed, and a list row view. Either constructor fills the fields.
 * getContentValues writes back the columns the cursor constructor reads, with the image list
 * joined by semicolons and the ad-related extras packed into other_info through buildOtherInfo.
 * setupView binds the stored fields to a row holder, picking an image layout from the image count
 * and whether images may load. It also keeps hash codes of ad items tied to this entry.
 */
package com.valnerel.widget.airnews;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnerel.launcher3.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AirNewsBaseInfo, which supplies the info type and the other-info map (mOtherInfo,
 * getOtherInfo, setOtherInfo, mapToString) used below.
 */
public class AirNewsNewsInfo extends AirNewsBaseInfo {

	/**
	 * Row id read from the cursor; entries built from JSON leave it at 0, and getContentValues
	 * never writes it.
	 */
	public int _id = 0;

	private String title;
	/**
	 * Null here, but both constructors replace it with an empty list before anything else, as they
	 * do for tag.
	 */
	private ArrayList<String> imageUrls = null;
	private String links = null;

	private String from = null;
	private String fromUrl = null;
	private int rType = 0;
	private int nid = 0;
	private ArrayList<String> tag = null;
	private String updateTime = null;
	private int type = 0;
	private int sid = 0;
	private String newsMainUrl = null;
	private String topics = null;

	private String content = null;

	/**
	 * Hash codes of ad items linked to this entry; two different ad objects with equal hash codes
	 * count as the same one.
	 */
	private ArrayList<Integer> mAdvHashCode = new ArrayList<Integer>();

	public AirNewsNewsInfo(Cursor cursor) {
		super(cursor);

		imageUrls = new ArrayList<String>();
		tag = new ArrayList<String>();

		String str = null;

		// Info type comes from the stored column here, while the JSON constructor always sets 0.
		_id = cursor.getInt(cursor.getColumnIndex("_id"));
		int inforType = cursor.getInt(cursor
				.getColumnIndex("info_type"));
		setInfoTyple(inforType);

		str = cursor.getString(cursor.getColumnIndex("title"));
		if (isValid(str)) {
			setTitle(str);
		}

		// The stored form comes from getImageStrings; String.split drops the trailing empty piece,
		// so "a;b;" gives two URLs, but an inner empty piece as in "a;;b" is added as an empty
		// URL.
		str = cursor.getString(cursor.getColumnIndex("image_urls"));
		if (isValid(str)) {
			String[] urlstrs = str.split(";");
			for (String urlstr : urlstrs) {
				addImageUrl(urlstr);
			}
		}

		str = cursor.getString(cursor.getColumnIndex("copyfrom"));
		if (isValid(str)) {
			setFrom(str);
		}

		str = cursor.getString(cursor.getColumnIndex("updateTime"));
		if (isValid(str)) {
			setUpdateTime(str);
		}

		str = cursor.getString(cursor.getColumnIndex("news_main_url"));
		if (isValid(str)) {
			setNewsMainUrl(str);
		}

		str = cursor.getString(cursor.getColumnIndex("content"));
		if (isValid(str)) {
			setContent(str);
		}

		// other_info is passed on without the validity check the other columns get.
		str = cursor.getString(cursor.getColumnIndex("other_info"));
		setOtherInfo(str);

	}

	public AirNewsNewsInfo(JSONObject object) {
		super(object);
		imageUrls = new ArrayList<String>();
		tag = new ArrayList<String>();

		String str = null;
		// Every field uses getString, which throws JSONException for a missing key; the catch then
		// ends parsing, so every field after the first missing key keeps its default.
		try {

			setInfoTyple(0);

			str = object.getString("title");
			if (AirNewsItemController.isValid(str)) {
				setTitle(str);
			}

			// imgs holds a JSON array encoded as a string, so it is parsed a second time.
			str = object.getString("imgs");
			if (AirNewsItemController.isValid(str)) {
				JSONArray array = new JSONArray(str);
				for (int i = 0; i < array.length(); i++) {
					addImageUrl(array.get(i).toString());
				}
			}

			str = object.getString("links");
			if (AirNewsItemController.isValid(str)) {
				setLinks(str);
			}

			// pbdata is likewise a nested JSON object in string form, supplying the source name
			// and its URL.
			str = object.getString("pbdata");
			if (AirNewsItemController.isValid(str)) {
				JSONObject pddata = new JSONObject(str);
				String from = pddata.getString("name");
				if (AirNewsItemController.isValid(from)) {
					setFrom(from);
				}

				String fromurl = pddata.getString("url");
				if (AirNewsItemController.isValid(fromurl)) {
					setFromUrl(fromurl);
				}
			}

			// The numeric setters use Integer.valueOf, so a non-numeric value throws
			// NumberFormatException, which this catch does not handle.
			str = object.getString("rtype");
			if (AirNewsItemController.isValid(str)) {
				setrType(str);
			}

			str = object.getString("nid");
			if (AirNewsItemController.isValid(str)) {
				setNid(str);
			}

			// The whole tag string is added as a single tag, with no splitting.
			str = object.getString("tag");
			if (AirNewsItemController.isValid(str)) {
				addTag(str);
			}

			str = object.getString("update_time");
			if (AirNewsItemController.isValid(str)) {
				setUpdateTime(str);
			}

			str = object.getString("type");
			if (AirNewsItemController.isValid(str)) {
				setType(str);
			}

			str = object.getString("sid");
			if (AirNewsItemController.isValid(str)) {
				setSid(str);
			}

			str = object.getString("url");
			if (AirNewsItemController.isValid(str)) {
				setNewsMainUrl(str);
			}

			str = object.getString("excerpt");
			if (AirNewsItemController.isValid(str)) {
				setContent(str);
			}

			String topics = object.getString("topics");
			if (AirNewsItemController.isValid(topics))
				setTopics(topics);

			// The three ad values go into the other-info map rather than fields, so buildOtherInfo
			// can persist them in other_info.
			String nextNeedAddAd = object.getString("flag");
			if (AirNewsItemController.isValid(nextNeedAddAd)) {
				setNextAddADType(nextNeedAddAd);
			}

			String addADCount = object.getString("flagcount");
			if (AirNewsItemController.isValid(addADCount)) {
				setNextAddADCount(addADCount);
			}

			String adSourceID = object
					.getString("configparameter");
			if (AirNewsItemController.isValid(adSourceID)) {
				setNextAddSourceID(adSourceID);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Used only by the cursor constructor: rejects null and empty strings, but whitespace counts
	 * as valid.
	 */
	private boolean isValid(String str) {
		return str != null && !"".equals(str);
	}

	public String getLinks() {
		return links;
	}

	public void setLinks(String links) {
		this.links = links;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setType(String type) {
		this.type = Integer.valueOf(type);
	}

	public int getrType() {
		return rType;
	}

	public void setrType(int rType) {
		this.rType = rType;
	}

	public void setrType(String rType) {
		this.rType = Integer.valueOf(rType);
	}

	public int getNid() {
		return nid;
	}

	public void setNid(int nid) {
		this.nid = nid;
	}

	public void setNid(String nid) {
		this.nid = Integer.valueOf(nid);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTopics() {
		return topics;
	}

	public void setTopics(String topics) {
		this.topics = topics;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFromUrl() {
		return fromUrl;
	}

	public void setFromUrl(String fromUrl) {
		this.fromUrl = fromUrl;
	}

	public ArrayList<String> getTag() {
		return tag;
	}

	public void addTag(String tag) {
		this.tag.add(tag);
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public void setSid(String sid) {
		this.sid = Integer.valueOf(sid);
	}

	public String getNewsMainUrl() {
		return newsMainUrl;
	}

	public void setNewsMainUrl(String newsMainUrl) {
		this.newsMainUrl = newsMainUrl;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public void addImageUrl(String imageUrl) {
		this.imageUrls.add(imageUrl);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}


	/**
	 * An absent key yields 0; a stored non-numeric value throws NumberFormatException.
	 */
	public int getNextAddADType() {
		String ret = getOtherInfo("add_adv_next");
		return ret == null ? 0 : Integer.valueOf(ret);
	}

	public void setNextAddADType(String type) {
		setOtherInfo("add_adv_next", type);
	}

	public int getNextAddADCount() {
		String ret = getOtherInfo("adv_count");
		return ret == null ? 0 : Integer.valueOf(ret);
	}

	public void setNextAddADCount(String count) {
		setOtherInfo("adv_count", count);
	}

	public String getNextAddSourceID() {
		String ret = getOtherInfo("source_id");
		return ret;
	}

	public void setNextAddSourceID(String sourceID) {
		setOtherInfo("source_id", sourceID);
	}

	// Formats the time elapsed since the given epoch seconds as a relative label
	public static String getStandardDate(long timeLong) {
		StringBuffer sb = new StringBuffer();
		long t = timeLong;
		// Elapsed milliseconds; a future timestamp makes this negative, every test below fails,
		// and the just-now label is returned.
		long time = System.currentTimeMillis() - (t * 1000);
		// time / 1000 is integer division, so this ceil changes nothing and seconds round down,
		// while the other units round up through float division.
		long mill = (long) Math.ceil(time / 1000);
		long minute = (long) Math.ceil(time / 60 / 1000.0f);
		long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);
		long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);

		// A unit is chosen only once its rounded-up count exceeds 1. Example: 90 s elapsed gives
		// mill 90, minute ceil(1.5) = 2, hour 1, day 1; day and hour fail, so the result is 2
		// minutes plus the ago suffix.
		if (day - 1 > 0) {
			sb.append(day + "天");
		} else if (hour - 1 > 0) {
			// With day at most 1, elapsed time is at most 24 h, so hour reaches 24 only between 23
			// and 24 h; that case is shown as one day.
			if (hour >= 24) {
				sb.append("1天");
			} else {
				sb.append(hour + "小时");
			}
		} else if (minute - 1 > 0) {
			// Likewise minute reaches 60 only between 59 and 60 minutes, shown as one hour.
			if (minute == 60) {
				sb.append("1小时");
			} else {
				sb.append(minute + "分钟");
			}
		} else if (mill - 1 > 0) {
			if (mill == 60) {
				sb.append("1分钟");
			} else {
				sb.append(mill + "秒");
			}
		} else {
			sb.append("刚刚");
		}
		// Only the just-now label goes without the ago suffix.
		if (!sb.toString().equals("刚刚")) {
			sb.append("前");
		}

		return sb.toString();
	}

	/**
	 * Each URL is followed by a semicolon, including the last; the cursor constructor and
	 * setImageStrings split on the same separator.
	 */
	public String getImageStrings() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < imageUrls.size(); i++) {
			sb.append(imageUrls.get(i) + ";");
		}
		return sb.toString();
	}

	/**
	 * Appends to the current list rather than replacing it and skips empty pieces; str must not be
	 * null.
	 */
	public void setImageStrings(String str) {
		String[] imageStr = str.split(";");
		int length = imageStr.length;
		for (int i = 0; i < length; i++) {
			String image = imageStr[i];
			if (image == null || image.equals("")) {
				continue;
			}
			imageUrls.add(image);
		}
	}

	@Override
	public void setupView(Context context, AirNewsRowViewHolder holder) {

		View itemView = holder.itemView;

		View mNewsView = itemView
				.findViewById(R.id.widget_airnews_news_item);

		mNewsView.setVisibility(View.VISIBLE);

		View mImageLayout = itemView
				.findViewById(R.id.airnews_item_image_layout);
		View mMainImageLayout = itemView
				.findViewById(R.id.airnews_item_main_image_layout);

		ImageView mLeftImage = (ImageView) itemView
				.findViewById(R.id.airnews_item_left_image);
		ImageView mCenterImage = (ImageView) itemView
				.findViewById(R.id.airnews_item_center_image);
		ImageView mRightImage = (ImageView) itemView
				.findViewById(R.id.airnews_item_right_image);
		ImageView mMainImage = (ImageView) itemView
				.findViewById(R.id.airnews_item_main_image);

		// Wi-Fi overrides the saved preference, so images always load on Wi-Fi.
		boolean isNeedLoadImages = AirNewsSharedpreferences.getInstance()
				.getCurrentNeedLoadImage(context);
		boolean wifiEnabled = AirNewsUtil.isWifiEnabled(context);
		if (wifiEnabled) {
			isNeedLoadImages = true;
		}
		// With one or two images only the first is shown, in the large single-image layout.
		if ((getImageUrls().size() == 1 || getImageUrls().size() == 2) && isNeedLoadImages) {
			mImageLayout.setVisibility(View.GONE);
			mMainImageLayout.setVisibility(View.VISIBLE);
			displayOneImage(context, getImageUrls().get(0), mMainImage);
		}

		if (getImageUrls().size() == 0 && isNeedLoadImages) {
			mImageLayout.setVisibility(View.GONE);
			mMainImageLayout.setVisibility(View.GONE);
		}

		if (getImageUrls().size() >= 3 && isNeedLoadImages) {
			mImageLayout.setVisibility(View.VISIBLE);
			mMainImageLayout.setVisibility(View.GONE);
			displayOneImage(context, getImageUrls().get(0), mLeftImage);
			displayOneImage(context, getImageUrls().get(1), mCenterImage);
			displayOneImage(context, getImageUrls().get(2), mRightImage);
		}

		// When images may not load, all three branches above are skipped and both layouts are
		// hidden whatever the count.
		if (!isNeedLoadImages) {
			mImageLayout.setVisibility(View.GONE);
			mMainImageLayout.setVisibility(View.GONE);
		}

		TextView mTitle = (TextView) itemView
				.findViewById(R.id.airnews_item_title);
		TextView mContent = (TextView) itemView
				.findViewById(R.id.airnews_item_content);
		TextView mFrom = (TextView) itemView
				.findViewById(R.id.airnews_item_end_from_txt);
		TextView mTime = (TextView) itemView
				.findViewById(R.id.airnews_item_end_time_txt);

		if (getUpdateTime() != null && !getUpdateTime().equals("")) {
			mTime.setText(getUpdateTime());
		} else {
			mTime.setText("");
		}

		mContent.setText(getContent());

		// Body text leaves the title two lines; without it the title gets three.
		if (getContent() != null && !getContent().equals("")) {
			mContent.setVisibility(View.VISIBLE);
			mTitle.setMaxLines(2);
		} else {
			mContent.setVisibility(View.GONE);
			mTitle.setMaxLines(3);
		}

		// Exactly one image overrides both line limits with resource values and keeps the source
		// label to one line of at most 7 ems.
		if (getImageUrls().size() == 1) {
			int titleMaxLines = context.getResources().getInteger(
					R.integer.airnews_item_title_maxline);
			int contentMaxLines = context.getResources().getInteger(
					R.integer.airnews_item_content_maxline);
			mTitle.setMaxLines(titleMaxLines);
			mContent.setMaxLines(contentMaxLines);
			mFrom.setMaxLines(1);
			mFrom.setMaxEms(7);
		}

		mTitle.setText(getTitle());
		mFrom.setText(getFrom());
	}

	/**
	 * Writes the columns the cursor constructor reads back; links, fromUrl, rType, nid, tag, type,
	 * sid and topics are not stored and are lost on a round trip through the database.
	 */
	@Override
	public ContentValues getContentValues(Context context) {
		ContentValues cv = new ContentValues();
		cv.put("title", getTitle());
		cv.put("image_urls", getImageStrings());
		cv.put("copyfrom", getFrom());
		cv.put("updateTime", getUpdateTime());
		cv.put("news_main_url", getNewsMainUrl());
		cv.put("content", getContent());
		cv.put("info_type", getInfoType());
		cv.put("other_info", buildOtherInfo());
		return cv;
	}

	/**
	 * Both the loader and the news display options come from AirNewsImageLoader.getInstance.
	 */
	private void displayOneImage(Context context, String str, ImageView iv) {
		AirNewsImageLoader.getInstance(context).getLoader()
				.displayImage(str, iv,
						AirNewsImageLoader.getInstance(context)
								.getNewsDisplayImageOptions());
	}

	/**
	 * Packs only the three ad keys, in fixed order, into the other_info string, so any other
	 * entries in mOtherInfo are not persisted. Absent keys are skipped, and an entry with no ad
	 * data passes empty lists to mapToString.
	 */
	@Override
	protected String buildOtherInfo() {

		ArrayList<String> key = new ArrayList<String>();
		ArrayList<String> value = new ArrayList<String>();

		if (mOtherInfo.containsKey("add_adv_next")) {
			key.add("add_adv_next");
			value.add(mOtherInfo.get("add_adv_next"));
		}

		if (mOtherInfo.containsKey("adv_count")) {
			key.add("adv_count");
			value.add(mOtherInfo.get("adv_count"));
		}

		if (mOtherInfo.containsKey("source_id")) {
			key.add("source_id");
			value.add(mOtherInfo.get("source_id"));
		}

		String ret = mapToString(key, value);

		return ret;
	}

	/**
	 * Stores the ad's hash code, not the object, and adds it again even if already present.
	 */
	public void addAdvHashCode(AirNewsAdvInfo newsADVInfo) {
		mAdvHashCode.add(newsADVInfo.hashCode());
	}

	public boolean containADVHashCode(AirNewsAdvInfo newsADVInfo) {
		return mAdvHashCode.contains(newsADVInfo.hashCode());
	}

}
