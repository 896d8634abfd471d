/*
 * Runs a music backend for registered widget callbacks; the backend is a BaseMusic subclass chosen
 * from a saved or asset-configured platform name. onEntertainmentCreate calls init and then bind.
 * init resolves the platform and launch intent, creates the backend and starts listening to call
 * state. bind binds the backend and registers the shutdown, configuration, launcher-resume and
 * media-mount receivers. Commands come in through CommandRequest and are gated by mount, call and
 * bind state. Backend results return through the IMusicCallbacks methods, and while music plays a
 * self-reposting RESUME_ANGLE message sends position to every callback each DELAY_TIME.
 */
package com.valnerel.widget.music;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.zenrevik.service.provider.MusicLib;

import com.valnerel.util.BingoXmlParser;
import com.valnerel.util.ResourcesUtil;
import com.valnerel.util.StringUtil;
import com.valnerel.widget.entertainment.EntertainmentListener;
import com.valnerel.widget.entertainment.IEntertainment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MusicManager implements BaseMusic.IMusicCallbacks,
		IEntertainment<IMusicManagerCallbacks>, EntertainmentListener {
	public static final String CMD_PLAY = "play";
	public static final String CMD_NEXT = "next";
	public static final String CMD_PREV = "prev";
	public static final String CMD_PAUSE = "pause";
	public static final String CMD_CONTINUE = "continue";
	public static final String CMD_MODE = "mode";
	public static final String CMD_START_ACTIVITY = "startActivity";
	/**
	 * Handler message id for the progress polling loop, which reposts itself every DELAY_TIME ms
	 * while the backend reports playing.
	 */
	private final int RESUME_ANGLE = 1;
	/**
	 * Posted by playMusic and removed by resumeinfo; if no resumeinfo arrives within
	 * PLAY_TIME_OUT, the handler reports the play attempt as an error.
	 */
	private final int PLAY_TIME_OUT_MSG = 2;
	private final long DELAY_TIME = 1000;
	private final long PLAY_TIME_OUT = 1500;

	private static final String ACTION_LAUNCHER_RESUME = "action.valnerel.launcher.resume";
	private static final String PLATFORM_MTK = "mtk";
	private static final String PLATFORM_SPRD = "sprd";
	private static final String PLATFORM_QRD = "qrd";
	private static final String PLATFORM_KUWO = "kuwo";

	private static final String ENTERTAINMENT_CONFIG_PATH = "entertainment_config.xml";
	private static final String TAG_MUSIC_CONFIG = "MusicConfig";
	private static final String ATTR_MUSIC_PLATFORM = "musicPlatform";
	private static final String ATTR_LINKURI = "linkUri";

	private final String UNKNOWN = "unknown";
	private String platformName = null;
	private Context mcontext = null;
	private Intent linkIntent = null;

	/**
	 * Last play mode sent by the polling loop; a differing mode from the backend triggers one
	 * musicResumeMode round to the callbacks.
	 */
	private int playMode = 0;

	/**
	 * Set while the phone rings or is off-hook; play, next and prev do nothing while it is true.
	 */
	private boolean isInCalling = false;
	/**
	 * Records an unbind requested while the backend still waits for its bind result; bindSuccess
	 * carries it out.
	 */
	private boolean isNeedUnbind = false;

	private static String MUSIC_MOUNT_MESSAGE = "music_mount_msg";
	private static final String MUSIC_SERVICE_NAME = "com.android.music.MediaPlaybackService";
	/**
	 * Starts true and changes only once bind has registered the mount receiver.
	 */
	private boolean isMount = true;

	/**
	 * When empty, playMusic refuses to play because isClientConnect returns false.
	 */
	private ArrayList<IMusicManagerCallbacks> musicCallbacksList = new ArrayList<IMusicManagerCallbacks>();

	private BaseMusic musicAction;

	/**
	 * A stored name ending in "unknown" (the default) means the config was never parsed, so the
	 * assets file is read and the name re-read. If the file gives no platform, the name stays
	 * "unknown" and CreateMusic falls back to MtkMusic. The link intent is rebuilt from the stored
	 * URI on each call.
	 */
	private void initPlatform() {
		platformName = MusicInstanceState.getPlatformName();
		if (platformName.endsWith(UNKNOWN)) {
			parseEntertainmentMusicConfigXml(mcontext);
			platformName = MusicInstanceState.getPlatformName();
		}

		try {
			String customeUri = MusicInstanceState.getMusicLinkUri();
			linkIntent = Intent.parseUri(customeUri, 0);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: the platform must be resolved before CreateMusic, and callbacks must be
	 * attached before musicAction.init runs. setIsNeedPlay passes on the play state saved on a
	 * configuration change, so a recreated manager can resume playback.
	 */
	private void init() {
		initPlatform();
		musicAction = CreateMusic(platformName);
		TelephonyManager mTM = (TelephonyManager) mcontext
				.getSystemService(Context.TELEPHONY_SERVICE);
		mTM.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		musicAction.setIsNeedPlay(MusicInstanceState.getMusicPlayStatus());
		musicAction.setMusicCallbacks(this);
		musicAction.init();
	}

	/**
	 * Returns null only when StringUtil rejects the type. Any other unmatched name, including
	 * "unknown", gives MtkMusic; for example "kuwo" gives KuwoMusic and "abc" gives MtkMusic.
	 */
	private BaseMusic CreateMusic(String type) {
		if (StringUtil.isInvalid(type))
			return null;
		if (type.equals(PLATFORM_SPRD)) {
			return new SprdMusic();
		} else if (type.equals(PLATFORM_MTK)) {
			return new MtkMusic();
		} else if (type.equals(PLATFORM_QRD)) {
			return new QRDMusic();
		} else if (type.equals(PLATFORM_KUWO)){
			return new KuwoMusic();
		} else {
			return new MtkMusic();
		}
	}

	/**
	 * Reads the assets config and, for each MusicConfig tag, keeps a valid musicPlatform and
	 * linkUri in the fields and persists them, so later starts skip parsing. A later matching tag
	 * overrides an earlier one. Any exception is printed and ignored, which leaves whatever was
	 * stored before.
	 */
	@SuppressWarnings("resource")
	private void parseEntertainmentMusicConfigXml(Context context) {
		FileInputStream fin = null;
		InputStream is = null;
		try {
			XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = xmlFactory.newPullParser();
			is = context.getAssets().open(ENTERTAINMENT_CONFIG_PATH);
			parser.setInput(is, "utf-8");
			BingoXmlParser xmlParser = new BingoXmlParser(
					ENTERTAINMENT_CONFIG_PATH);
			xmlParser.parseXml(parser);

			BingoXmlParser.BingoXmlTag[] musicTags = xmlParser.getAllTags();
			for (BingoXmlParser.BingoXmlTag musicTag : musicTags) {
				if (musicTag != null
						&& TAG_MUSIC_CONFIG.equals(musicTag.tagName)) {
					String linkUri = musicTag.getTagAttribute(ATTR_LINKURI);
					String theMusicPlatform = musicTag
							.getTagAttribute(ATTR_MUSIC_PLATFORM);
					if (StringUtil.isValid(theMusicPlatform)) {
						platformName = theMusicPlatform;
						MusicInstanceState.setPlatformName(theMusicPlatform);
					}
					if (StringUtil.isValid(linkUri)) {
						linkIntent = Intent.parseUri(linkUri, 0);
						MusicInstanceState.setMusicLinkUri(linkUri);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Make sure all streams get closed
			try {
				if (fin != null) {
					fin.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The broadcast receivers are registered only here, so mount tracking and
	 * restore-on-configuration start only after binding.
	 */
	private void bind() {
		musicAction.bind();
		registerAction();
	}

	/**
	 * Defers the unbind when the backend still waits for its bind result; otherwise it unbinds at
	 * once and drops the receivers.
	 */
	private void unBind() {
		if (musicAction.isNeedWaitBindResult()) {
			isNeedUnbind = true;
		} else {
			musicAction.unbind();
			unregisterAction();
		}
	}

	private void registerAction() {
		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction(Intent.ACTION_SHUTDOWN);
		commandFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		commandFilter.addAction(ACTION_LAUNCHER_RESUME);
		mcontext.registerReceiver(mIntentReceiver, commandFilter);

		IntentFilter mountCommandFilter = new IntentFilter();
		mountCommandFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		mountCommandFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mountCommandFilter.addDataScheme("file");
		mcontext.registerReceiver(mMountIntentReceiver, mountCommandFilter);
	}

	/**
	 * Unregistering a receiver that is not registered throws, so errors are swallowed here.
	 */
	private void unregisterAction() {
		try {
			mcontext.unregisterReceiver(mIntentReceiver);
			mcontext.unregisterReceiver(mMountIntentReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Shutdown clears the saved play flag so the next start does not autoplay. A configuration
	 * change saves the current playing state, which init later hands to the backend. Launcher
	 * resume resends the play mode to the callbacks.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SHUTDOWN)) {
				MusicInstanceState.setMusicPlayStatus(false);
			} else if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
				// set the play status for restore
				MusicInstanceState.setMusicPlayStatus(musicAction.isPlaying());
			} else if (action.equals(ACTION_LAUNCHER_RESUME)) {
				resumeMode();
			}
		}
	};

	/**
	 * Media mount intents carry a file URI, so the filter needs the "file" data scheme to match
	 * them.
	 */
	private BroadcastReceiver mMountIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				isMount = true;
			} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				isMount = false;
			}
		}
	};

	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				isInCalling = false;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				isInCalling = true;
				break;
			// Ringing counts as a call as well as off-hook, so commands are blocked before the
			// call is answered.
			case TelephonyManager.CALL_STATE_RINGING:
				isInCalling = true;
				break;
			}
		};
	};

	/**
	 * The toast text comes from a string resource looked up by name. Every caller also reports
	 * STATE_ERROR to the callbacks through this method, including the play timeout.
	 */
	void showMountMessage() {
		Toast.makeText(mcontext,
				ResourcesUtil.getString(mcontext, MUSIC_MOUNT_MESSAGE),
				Toast.LENGTH_SHORT).show();
		notifyCallbacksPlayState(IMusicManagerCallbacks.STATE_ERROR);
	}

	/**
	 * Returns true only when storage is mounted, musicAction exists, no call is active, at least
	 * one callback is registered and the backend is already bound. The bindAndPlay path returns
	 * false, although the backend may still start. The timeout is posted even when these checks
	 * fail, so the error shows unless resumeinfo arrives within 1500 ms. When unmounted, the error
	 * shows at once and resumeinfo refreshes the callbacks.
	 */
	boolean playMusic() {
		boolean result = false;
		if (!isMount) {
			showMountMessage();
			resumeinfo();
		} else {
			// cleared by resumeinfo(); if it fires first the play attempt is reported as failed
			Message message = new Message();
			message.what = PLAY_TIME_OUT_MSG;
			resumeHandler.sendMessageDelayed(message, PLAY_TIME_OUT);
			if (musicAction != null && !isInCalling && isClientConnect()) {
				if (musicAction.isBind()) {
					musicAction.play();
				} else if (!musicAction.isBind()) {
					musicAction.bindAndPlay();
					return result;
				}
				result = true;
			}
		}
		return result;
	}

	boolean isClientConnect() {
		return musicCallbacksList != null && musicCallbacksList.size() > 0;
	}

	/**
	 * Pause is tried even while unmounted or in a call, and it stops the progress loop.
	 */
	void pauseMusic() {
		if (!isMount) {	
			showMountMessage();
		}
		if (musicAction != null && musicAction.isBind()) {
			musicAction.pause();
			resumeHandler.removeMessages(RESUME_ANGLE);
		}
	}

	void nextMusic() {
		if (!isMount) {
			showMountMessage();
		}
		if (musicAction != null && !isInCalling && musicAction.isBind()) {
			musicAction.next();
		}
	}

	void prevMusic() {
		if (!isMount) {
			showMountMessage();
		}
		if (musicAction != null && !isInCalling && musicAction.isBind()) {
			musicAction.prev();
		}
	}

	boolean isPlaying() {
		return musicAction == null ? false : musicAction.isPlaying();
	}

	boolean isMount() {
		return isMount;
	}

	/**
	 * Only mtk and kuwo support switching the play mode. platformName is null until init has run.
	 */
	boolean isModeEnable() {
		return platformName.equals(PLATFORM_MTK) || platformName.equals(PLATFORM_KUWO);
	}

	public void seekPosition(long position) {
		if (musicAction != null) {
			musicAction.seekPosition(position);
		}
	}

	public void setMusicMode(int mode) {
		if (musicAction != null) {
			musicAction.setPlayMode(mode);
		}
	}

	public void gotoMusicLib(int FragmentIndex) {
		if (musicAction != null) {
			musicAction.gotoMusicLib(FragmentIndex);
		}
	}

	public void continuePlay() {
		if (musicAction != null) {
			musicAction.continuePlay();
		}
	}

	private void startMusicActivity() {
		try {
			mcontext.startActivity(linkIntent);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on the looper of the thread that built the manager. Position and duration are taken as
	 * absolute values, and position is clamped to duration, so 200000 over 180000 shows as 180000.
	 * The loop stops when the backend stops playing, because nothing reposts it then.
	 */
	@SuppressLint("HandlerLeak")
	Handler resumeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESUME_ANGLE:
				if (musicAction.isPlaying()) {
					boolean isPlaying = musicAction.isPlaying();
					if (isPlaying) {
						long position = Math.abs(musicAction.position());
						long duration = Math.abs(musicAction.duration());
						int resumeMode = musicAction.getPlayMode();
						boolean isNeedResumeMode = playMode != resumeMode;
						if (position > duration) {
							position = duration;
						}
						if (isNeedResumeMode) {
							playMode = resumeMode;
						}
						for (int i = 0; i < musicCallbacksList.size(); i++) {
							IMusicManagerCallbacks musicCallbacks = musicCallbacksList
									.get(i);
							if (musicCallbacks != null) {
								musicCallbacks.musicResumePosition(position,
										duration);
								if (isNeedResumeMode)
									musicCallbacks.musicResumeMode(
											isModeEnable(), resumeMode);
							}
						}
						Message message = new Message();
						message.what = RESUME_ANGLE;
						resumeHandler.sendMessageDelayed(message, DELAY_TIME);
					}
				}
				break;
			case PLAY_TIME_OUT_MSG:
				showMountMessage();
				resumeinfo();
				break;
			}
		}
	};

	/**
	 * Clears the pending play timeout first, since any info callback counts as a response. An
	 * unbound backend is reported as not playing. The old RESUME_ANGLE message is removed before a
	 * new one is posted, so only one polling loop runs. Position is sent only while playing.
	 */
	@Override
	public synchronized void resumeinfo() {
		resumeHandler.removeMessages(PLAY_TIME_OUT_MSG);
		if (musicAction != null) {
			boolean isPlaying = musicAction.isPlaying();
			String ArtistName = musicAction.getArtistName();
			String TrackName = musicAction.getTrackName();
			long position = Math.abs(musicAction.position());
			long duration = Math.abs(musicAction.duration());
			if (position > duration) {
				position = duration;
			}
			if (!musicAction.isBind()) {
				isPlaying = false;
			}
			if (isPlaying) {
				resumeHandler.removeMessages(RESUME_ANGLE);
				Message message = new Message();
				message.what = RESUME_ANGLE;
				resumeHandler.sendMessageDelayed(message, DELAY_TIME);
			} else {
				resumeHandler.removeMessages(RESUME_ANGLE);
			}
			synchronized (musicCallbacksList) {
				for (int i = 0; i < musicCallbacksList.size(); i++) {
					IMusicManagerCallbacks musicCallbacks = musicCallbacksList
							.get(i);
					if (musicCallbacks != null) {
						musicCallbacks.musicResumeinfo(isPlaying, ArtistName,
								TrackName);
						if (isPlaying) {
							musicCallbacks.musicResumePosition(position,
									duration);
						}
					}
				}
			}
		}
	}

	/**
	 * Sends the backend's current mode to every callback, along with whether mode switching is
	 * supported.
	 */
	@Override
	public void resumeMode() {
		if (musicAction != null) {
			int playmode = musicAction.getPlayMode();
			synchronized (musicCallbacksList) {
				for (int i = 0; i < musicCallbacksList.size(); i++) {
					IMusicManagerCallbacks musicCallbacks = musicCallbacksList
							.get(i);
					if (musicCallbacks != null) {
						musicCallbacks.musicResumeMode(isModeEnable(),
								playmode);
					}
				}
			}
		}
	}

	/**
	 * Backend helpers for binding, receivers and broadcasts go through the manager's context. The
	 * helpers that bind, unbind or change receivers swallow exceptions.
	 */
	@Override
	public void bindService(Intent intent, ServiceConnection serviceconnection) {
		try {
			mcontext.bindService(intent, serviceconnection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
		}
	}

	@Override
	public void registerReceiver(BroadcastReceiver intentreceiver,
			IntentFilter commandFilter) {
		try {
			mcontext.registerReceiver(intentreceiver, commandFilter);
		} catch (Exception e) {
		}
	}

	@Override
	public void unbindService(ServiceConnection serviceconnection) {
		try {
			mcontext.unbindService(serviceconnection);
		} catch (Exception e) {
		}
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver intentreceiver) {
		try {
			mcontext.unregisterReceiver(intentreceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void removeResumeMessage() {
		resumeHandler.removeMessages(RESUME_ANGLE);
	}

	@Override
	public void sendBroadcast(Intent intent) {
		mcontext.sendBroadcast(intent);
	}
	
	/**
	 * Scans up to 100 running services for the media playback service class.
	 */
	private boolean isAudServiceStart() {
	    ActivityManager myManager = (ActivityManager) mcontext
	            .getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningServiceInfo> runningService = myManager
	            .getRunningServices(100);
	    for (ActivityManager.RunningServiceInfo info : runningService) {
	        if (info.service.getClassName().equals(MUSIC_SERVICE_NAME)) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Opens the configured link activity only when the playback service is not running; QRDMusic
	 * calls this before play, prev and next.
	 */
	@Override
	public void startAndPlay() {
	    if (!isAudServiceStart()) startMusicActivity();
	}

	/**
	 * CMD_MODE needs cmd.obj to be an Integer; an unknown command is ignored.
	 */
	@Override
	public void CommandRequest(CommandInfo cmd) {
		if (cmd.cmd.equals(CMD_PLAY)) {
			playMusic();
		} else if (cmd.cmd.equals(CMD_NEXT)) {
			nextMusic();
		} else if (cmd.cmd.equals(CMD_PREV)) {
			prevMusic();
		} else if (cmd.cmd.equals(CMD_PAUSE)) {
			pauseMusic();
		} else if (cmd.cmd.equals(CMD_CONTINUE)) {
			continuePlay();
		} else if (cmd.cmd.equals(CMD_MODE)) {
			int mode = (Integer) cmd.obj;
			setMusicMode(mode);
		} else if (cmd.cmd.equals(CMD_START_ACTIVITY)) {
			startMusicActivity();
		}
	}

	@Override
	public void buffering() {
		synchronized (musicCallbacksList) {
			for (int i = 0; i < musicCallbacksList.size(); i++) {
				IMusicManagerCallbacks musicCallbacks = musicCallbacksList
						.get(i);
				if (musicCallbacks != null) {
					musicCallbacks.musicBuffering();
				}
			}
		}
	}

	@Override
	public void resumeMusicLib(MusicLib[] result) {
		synchronized (musicCallbacksList) {
			for (int i = 0; i < musicCallbacksList.size(); i++) {
				IMusicManagerCallbacks musicCallbacks = musicCallbacksList
						.get(i);
				if (musicCallbacks != null) {
					musicCallbacks.musicResumeMusicLib(result);
				}
			}
		}
	}

	/**
	 * init must come before bind because bind uses the backend that init creates.
	 */
	@Override
	public void onEntertainmentCreate() {
		init();
		bind();
	}

	/**
	 * Stops call-state updates before unbinding; the unbind may be deferred until bindSuccess.
	 */
	@Override
	public void onEntertainmentDestroy() {
		((TelephonyManager) mcontext.getSystemService(Context.TELEPHONY_SERVICE))
				.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		unBind();
	}

	@Override
	public boolean isNeedContext() {
		return true;
	}

	@Override
	public void setContext(Context context) {
		mcontext = context;
	}

	/**
	 * A duplicate is ignored. A newly added callback makes every callback receive the current info
	 * and mode at once.
	 */
	@Override
	public void registerEntertainmentCallback(IMusicManagerCallbacks cb) {
		if (cb != null && musicCallbacksList != null
				&& !musicCallbacksList.contains(cb)) {
			musicCallbacksList.add(cb);
			resumeinfo();
			resumeMode();
		}
	}

	@Override
	public void unregisterEntertainmentCallback(IMusicManagerCallbacks cb) {
		if (cb != null && musicCallbacksList != null) {
			musicCallbacksList.remove(cb);
		}
	}

	@Override
	public boolean isConnectEmpty() {
		if (musicCallbacksList != null && musicCallbacksList.size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Completes an unbind that was requested while the bind result was still pending.
	 */
	@Override
	public void bindSuccess() {
		if (isNeedUnbind) {
			unBind();
			isNeedUnbind = false;
		}
	}
	
	/**
	 * Reports a play state to every callback, for example STATE_ERROR from showMountMessage.
	 */
	public void notifyCallbacksPlayState(int state){
		if (musicCallbacksList != null && musicCallbacksList.size() != 0) {
			int count = musicCallbacksList.size();
			for (int i = 0; i < count; i++) {
				IMusicManagerCallbacks cb = musicCallbacksList.get(i);
				cb.onMusicPlayed(state);
			}
		}
	}

}
