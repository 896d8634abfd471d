/*
 * Lazily created singleton that reads an asset XML file into a list of pairings, each tying a
 * client key to a fully qualified implementation class name. connectEntertainment takes each
 * interface the caller's class declares, uses its simple name as the key, and creates the paired
 * implementation by reflection on first use. It then registers the caller with that instance and
 * hands the instance back as the caller's listener. disconnectEntertainment unregisters callers
 * and destroys an instance once it reports no connections. The config is parsed only in the
 * constructor, so removeAllEntertainment empties the agent for good.
 */
package com.valnerel.widget.entertainment;

import android.content.Context;
import android.content.Intent;

import com.valnerel.launcher3.LauncherAppState;
import com.valnerel.util.BingoXmlParser;
import com.valnerel.util.BingoXmlParser.BingoXmlTag;
import com.valnerel.util.StringUtil;
import com.valnerel.widget.music.MusicInstanceState;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class EntertainmentAgent {

	private static final String ENTERTAINMENT_CONFIG_PATH = "entertainment_config.xml";
	private static final String TAG_CONNECT_CONFIG = "ConnectConfig";
	private static final String TAG_ITEM = "item";
	private static final String ATTR_CLIENT = "client";
	private static final String ATTR_ENTERTAINMENT = "entertainment";

	private static final String ACTION_LAUNCHER_RESUME = "action.valnerel.launcher.resume";

	/**
	 * Set on the first getInstance call and never reset.
	 */
	private static EntertainmentAgent mEntertainmentAgent = null;
	/**
	 * One entry per valid config item; duplicate client keys are all kept, but lookups only ever
	 * find the first.
	 */
	private ArrayList<Connect> connectList = new ArrayList<Connect>();
	private Context mContext = null;

	private EntertainmentAgent(Context context) {
		mContext = context;
		init();
	}

	/**
	 * The first call builds the agent with the launcher's context and parses the config right
	 * away.
	 */
	public static EntertainmentAgent getInstance() {
		if (mEntertainmentAgent == null) {
			mEntertainmentAgent = new EntertainmentAgent(
					LauncherAppState.getContext());
		}
		return mEntertainmentAgent;
	}

	private void init() {
		parseEntertainmentXml(mContext);
	}

	/**
	 * Scans every ConnectConfig tag and turns each item sub-tag whose client and entertainment
	 * attributes are both valid into a Connect. Items missing either attribute are skipped. An
	 * exception stops the scan but keeps the entries already added.
	 */
	private void parseEntertainmentXml(Context context) {
		XmlPullParserFactory baseFactory;
		InputStream inputStream = null;
		FileInputStream fileInputStream = null;

		try {
			baseFactory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = baseFactory.newPullParser();
			inputStream = context.getAssets()
					.open(ENTERTAINMENT_CONFIG_PATH);
			xmlPullParser.setInput(inputStream, "utf-8");
			BingoXmlParser bingoXmlParser = new BingoXmlParser(
					ENTERTAINMENT_CONFIG_PATH);
			bingoXmlParser.parseXml(xmlPullParser);

			for (BingoXmlTag tag : bingoXmlParser.getAllTags()) {
				if (TAG_CONNECT_CONFIG.equals(tag.tagName)) {					
					if (tag.subTagArray != null) {
						for (BingoXmlTag subTag:tag.subTagArray) {
							if (subTag != null && TAG_ITEM.equals(subTag.tagName)) {
								String client = subTag
										.getTagAttribute(ATTR_CLIENT);
								String entertainment = subTag
										.getTagAttribute(ATTR_ENTERTAINMENT);
								if (StringUtil.isValid(client)
										&& StringUtil.isValid(entertainment)) {
									Connect connect = new Connect();
									connect.connectStr = client;
									connect.entertainmentStr = entertainment;
									// The instance is created later, in connectEntertainment, when
									// a caller first needs it.
									connect.entertainment = null;
									connectList.add(connect);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public interface EntertainmentConnection {
		void setEntertainmentListener(EntertainmentListener entertainment);
	}

	/**
	 * If a context is requested, setContext runs before onEntertainmentCreate. The create hook
	 * runs even when no Connect matches the client key.
	 */
	private void addEntertainment(String client, IEntertainment<?> entertainment) {
		Connect connect = getConnect(client);
		if (connect != null) {
			connect.entertainment = entertainment;
		}

		if (entertainment.isNeedContext()) {
			entertainment.setContext(mContext);
		}
		entertainment.onEntertainmentCreate();
	}

	/**
	 * Linear search that returns the first entry whose key equals client. It returns null when
	 * nothing matches, including when client is null.
	 */
	private Connect getConnect(String client) {
		Connect connect = null;
		for (Connect tmp : connectList) {
			if (tmp != null && StringUtil.isValid(tmp.connectStr)
					&& tmp.connectStr.equals(client)) {
				connect = tmp;
				break;
			}
		}
		return connect;
	}

	/**
	 * Destroys and clears the live instance but keeps the Connect, so a later connect can recreate
	 * it. Does nothing if there is no instance.
	 */
	private void removeEntertainment(String entertainmentStr) {
		Connect connect = getConnect(entertainmentStr);
		IEntertainment<?> entertainment = null;
		if (connect != null) {
			entertainment = connect.entertainment;
		}
		if (entertainment != null) {
			entertainment.onEntertainmentDestroy();
			connect.entertainment = null;
		}
	}

	/**
	 * Because parsing happens only in the constructor, later connect calls on this singleton find
	 * no entries.
	 */
	public void removeAllEntertainment() {
		for (Connect connect : connectList) {
			if (connect != null && StringUtil.isValid(connect.connectStr)) {
				removeEntertainment(connect.connectStr);
			}
		}
		connectList.clear();
	}

	/**
	 * getInterfaces lists only the interfaces declared directly by ec's class, not those of its
	 * superclasses. For example, if the class declares A and B and only B is a client key, only B
	 * yields a connection.
	 */
	public void connectEntertainment(EntertainmentConnection ec) {
		Class<?> classInfo = ec.getClass();
		Class<?>[] classInterfaces = classInfo.getInterfaces();

		// 按实现接口的简单类名匹配配置项
		for (int i = 0; i < classInterfaces.length; i++) {
			String entertainmentStr = classInterfaces[i].getSimpleName();
			Connect connect = getConnect(entertainmentStr);
			if (connect != null && connect.entertainmentStr != null) {
				@SuppressWarnings("unchecked")
				IEntertainment<EntertainmentConnection> entertainment = (IEntertainment<EntertainmentConnection>) connect.entertainment;
				// First use constructs the class through its no-arg constructor. If reflection
				// fails, the error is printed and the loop moves on to the next interface.
				if (entertainment == null) {
					try {
						Class<?> cls = Class.forName(connect.entertainmentStr);
						entertainment = (IEntertainment<EntertainmentConnection>) cls
								.newInstance();
						addEntertainment(entertainmentStr, entertainment);
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					if (entertainment == null) {
						continue;
					}
				}
				// The implementation must also implement EntertainmentListener, or this cast
				// throws.
				entertainment.registerEntertainmentCallback(ec);
				ec.setEntertainmentListener((EntertainmentListener) entertainment);
			}
		}
	}

	/**
	 * Each directly declared interface is handled on its own, so one caller may release several
	 * instances.
	 */
	public void disconnectEntertainment(EntertainmentConnection ec) {
		Class<?> classInfo = ec.getClass();
		Class<?>[] classInterfaces = classInfo.getInterfaces();
		
		IEntertainment<EntertainmentConnection> entertainment = null;
		for (int i = 0; i < classInterfaces.length; i++) {
			String entertainmentStr = classInterfaces[i].getSimpleName();
			Connect connect = getConnect(entertainmentStr);
			// Reset on each pass so an instance found for an earlier interface is not reused.
			entertainment = null;
			if (connect != null) {
				entertainment = (IEntertainment<EntertainmentConnection>) connect.entertainment;
			}
			if (entertainment != null) {
				entertainment.unregisterEntertainmentCallback(ec);
				if (entertainment.isConnectEmpty())
					removeEntertainment(entertainmentStr);
			}
		}
	}private class Connect {
		/**
		 * connectStr is the key matched against interface simple names, entertainmentStr is the
		 * class loaded by reflection, and entertainment is the live instance or null.
		 */
		String connectStr;
		String entertainmentStr;
		IEntertainment<?> entertainment;
	}

	/**
	 * Delegates straight to the shared static music state.
	 */
	public void setMusicPlayStatus(boolean isPlaying) {
		MusicInstanceState.setMusicPlayStatus(isPlaying);
	}

	/**
	 * The broadcast carries no extras and no target package, so every receiver registered for this
	 * action gets it.
	 */
	public void sendLaucherResumeBordcast(){		
		Intent intent = new Intent();
		intent.setAction(ACTION_LAUNCHER_RESUME);
		mContext.sendBroadcast(intent);
	}
}
