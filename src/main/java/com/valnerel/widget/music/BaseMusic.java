/*
 * Drives a music player through command broadcasts and follows its state through the player's
 * status broadcasts, doing every Android call through a host-supplied IMusicCallbacks. play,
 * pause, prev and next each build an intent that carries the step in its command extra and hand it
 * to the host to broadcast. bind registers a receiver for the play-state and metadata actions.
 * Each such broadcast caches artist, track and the playing flag, then schedules one delayed
 * resumeinfo on the handler. setMusicCallbacks must run before any command, bind or incoming
 * broadcast, since these use mMusicCallbacks without a null check.
 */
package com.valnerel.widget.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;

import cn.zenrevik.service.provider.MusicLib;

public class BaseMusic {

	/**
	 * Music的具体情况
	 */
    private static final String SERVICECMD = "com.android.music.musicservicecommand";
    /**
     * The command broadcast carries its step as a string extra under this key, holding one of the
     * four values below.
     */
    private static final String CMDNAME = "command";
    private static final String CMDNEXT = "next";
    private static final String CMDPREVIOUS = "previous";
    private static final String CMDPAUSE = "pause";
    private static final String CMDPLAY = "play";
    /**
     * Status actions the receiver listens for; both carry the artist, track and playing extras
     * named below.
     */
    private static final String META_CHANGED = "com.android.music.metachanged";
    private static final String PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
	private static final String PLAYING_INFO = "playing";
	private static final String ARTIST_INFO = "artist";
	private static final String TRACK_INFO = "track";
    /**
     * Host hooks; null until setMusicCallbacks is called, and the commands, bind and the handler
     * all go through it.
     */
    protected IMusicCallbacks mMusicCallbacks;
    protected final String TAG = "bingoMusic";
    protected boolean isbind=false;
    private String artist = null;
    private String track = null;
    private boolean isPlaying = false;
    /**
     * Set by bindAndPlay; subclasses read it when the service connects, play, and clear it.
     */
    protected boolean isNeedPlay = false;
    /**
     * Raised by subclasses when a bind request is sent and lowered in their connection callback.
     */
    protected boolean isNeedWaitBindResult = false;
	/**
	 * Debounce window in milliseconds for RESUME_INFO: a burst of status broadcasts within it
	 * yields one host refresh.
	 */
	private static final int MUSIC_MESSGE_DELAY_TIME = 200;
	private static final int RESUME_INFO = 100;
    /**
     * 功 能：回调接口
     */
	public interface IMusicCallbacks {
	    void resumeinfo();
	    void sendBroadcast(Intent intent);
	    void bindService(Intent intent, ServiceConnection conn);
	    void unbindService(ServiceConnection conn);
	    void resumeMode();
	    void resumeMusicLib(MusicLib[] result);
	    void buffering();
	    void registerReceiver(BroadcastReceiver receiver, IntentFilter filter);
	    void unregisterReceiver(BroadcastReceiver receiver);
	    void startAndPlay();
	    void removeResumeMessage();
	    void bindSuccess();
	}
   
	
    /**
     * mp3播放
     */
    protected void play(){
    	sendCmd(CMDPLAY);
    }
    
    /**
     * 暂停播放
     */
	protected void pause() {
		sendCmd(CMDPAUSE);
	}
    
    /**
     * 停止播放
     */
	protected void stop(){

		
	}
    
    /**
     * mp3 前一首
     */
	protected void prev() {
		sendCmd(CMDPREVIOUS);

	}
    
    /**
     * mp3 下一首
     */
	protected void next() {
		sendCmd(CMDNEXT);

	}
    
	/**
	 * 设置播放位置
	 * @param pos
	 */
	protected void seekPosition(long pos){

		
	}
    
    /**
     * 获取总时间
     */
	protected long duration() {
		return 1;

	}
    
    /**
     * 获取当前播放位置
     */
	protected long position() {
		return 0;

	}
    
    /**
     * 获取歌名
     */
	protected String getTrackName() {
		// Returns the value cached by the status receiver; null until a broadcast arrives.
		return track;

	}
    
    /**
     * 获取演唱者
     */
	protected String getArtistName() {
		return artist;

	}
    
	/**
	 * 获取随机模式
	 */
	protected int getShuffleMode(){
		int shufflemode = 0;

		return shufflemode;

	}
	
	/**
	 * 获取重复模式
	 */
	protected int getRepeatMode(){
		int repeatmode = 0;

		return repeatmode;

	}
	
	/**
	 * 设置随机模式
	 * @param shufflemode
	 */
	protected void setShuffleMode(int shufflemode){

		
	}
	
	protected void setRepeatMode(int repeatmode){

		
	}
	
	/**
	 * 获取当前播放列表
	 */
	protected long[] getQueue() {
		return null;

	}

	/**
	 * 功 能：获取播放模式
	 */
	protected int getPlayMode(){
		 return 0;

	 }

	 /**
	 * 功 能：设置播放模式
	 */
	protected void setPlayMode(int mode){

	 }
	
    /**
     * 功 能：设置回调函数
     */
	protected void setMusicCallbacks(IMusicCallbacks musicCallbacks){
		mMusicCallbacks = musicCallbacks;
	};
	
    /**
     * 功 能：判断是否播放
     */	
	protected boolean isPlaying(){
		// Cached from the last status broadcast; false before any arrives.
		return isPlaying;
		
	};
	
    /**
     * 功 能：继续播放
     */	
	protected void continuePlay(){
		
	};
	
    /**
     * 功 能：进入指定的音乐库
     */	
	public void gotoMusicLib(int index){
		
		
	};

    /**
     * 功 能：判断服务是否绑定
     */
	protected boolean isBind(){
		return isbind;
		
	}
	
    /**
     * 功 能：初始化
     */
    protected void init(){	
	
	}
	
	
    /**
     * 功 能：绑定播放 会回调一次播放
     */
	protected void bindAndPlay(){
		// Only records the request here; subclasses bind and play once the connection arrives.
		isNeedPlay = true;
	}

	/**
	 * 功 能：是否需要播放
	 */
	protected void setIsNeedPlay(boolean isNeedPlay) {
		this.isNeedPlay = isNeedPlay;
	}

    /**
     * 功 能：是否需要等待绑定结果
     */
	protected boolean isNeedWaitBindResult(){
		return isNeedWaitBindResult;
	}

    /**
     * 功 能：注册播放状态监听
     */
	protected void bind() {
		registerReceiver();
	}
	
    /**
     * 功 能：解绑服务
     */	
	protected void unbind(){	
		// Skipped when no host is set; any exception from the host's unregister is printed and not
		// rethrown.
		if(mMusicCallbacks!=null) {
			try{
			mMusicCallbacks.unregisterReceiver(mIntentReceiver);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Built with the no-argument constructor, so it uses the Looper of the thread that constructs
	 * this object, and resumeinfo runs on that thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESUME_INFO:
				mMusicCallbacks.resumeinfo();
				break;
			}
			super.handleMessage(msg);
		}
	};
	

	
	/**
	 * 
	 * @Title: registerReceiver
	 * @Description: 注册 mp3 状态监听
	 */
	private void registerReceiver() {
		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction(PLAYSTATE_CHANGED);
		commandFilter.addAction(META_CHANGED);
		mMusicCallbacks.registerReceiver(mIntentReceiver, commandFilter);
	}
	
    /**
     * Both actions are handled alike. Example: metachanged at 0 ms, then playstatechanged at 50 ms
     * removes the first pending message, so resumeinfo fires once, at 250 ms.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
 			String action = intent.getAction();
			if (action.equals(PLAYSTATE_CHANGED)) {
                // Absent extras give a null artist or track and a false playing flag, overwriting
                // the earlier values.
                artist = intent.getStringExtra(ARTIST_INFO);
                track = intent.getStringExtra(TRACK_INFO);
				isPlaying = intent.getBooleanExtra(PLAYING_INFO, false);			
				mHandler.removeMessages(RESUME_INFO);
				mHandler.sendEmptyMessageDelayed(RESUME_INFO,
						MUSIC_MESSGE_DELAY_TIME);
			} else if (action.equals(META_CHANGED)) {
                artist = intent.getStringExtra(ARTIST_INFO);
                track = intent.getStringExtra(TRACK_INFO);
				isPlaying = intent.getBooleanExtra(PLAYING_INFO, false);	
				mHandler.removeMessages(RESUME_INFO);
				mHandler.sendEmptyMessageDelayed(RESUME_INFO,
						MUSIC_MESSGE_DELAY_TIME);
			}
        }
    };
    
	/**
	 * 
	 * @Title: sendCmd
	 * @Description: 发送控制命令
	 * @param cmd
	 */
	private void sendCmd(String cmd) {
		// Carries only an action and the extra; delivery is left to the host's sendBroadcast.
		Intent intent = new Intent();
		intent.setAction(SERVICECMD);
		intent.putExtra(CMDNAME, cmd);
		mMusicCallbacks.sendBroadcast(intent);
	}

}
