/*
 * Controls the platform music playback service. bind registers the base status receiver and also
 * binds IMediaPlaybackService, which serves seeking, live queries, the queue, previous/next and
 * the shuffle and repeat modes. play, pause and getTrackName are not overridden, so they still use
 * command broadcasts and cached broadcast state. getPlayMode and setPlayMode translate between one
 * combined mode code and the service's separate shuffle and repeat values. Queries return a
 * default when the service is not connected or the remote call fails.
 */
package com.valnerel.widget.music;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.music.IMediaPlaybackService;

public class MtkMusic extends BaseMusic {

	/**
	 * mtk mp3播放的具体情况
	 */
	private static final String COM_ANDROID_MUSIC_SERVICE = "com.android.music.MediaPlaybackService";
	private ServiceConnection mConnection = null;
	/**
	 * Null until onServiceConnected, and again after a disconnect or unbind.
	 */
	private IMediaPlaybackService mediaplaybackservice;

	/**
	 * 随机模式
	 */
	private static final int SHUFFLE_NONE = 0;
	/**
	 * Shuffle values sent to and read from the service.
	 */
	private static final int SHUFFLE_NORMAL = 1;
	
	/**
	 * 重复模式
	 */
	private static final int REPEAT_NONE = 0;
	/**
	 * Repeat values sent to and read from the service.
	 */
	private static final int REPEAT_CURRENT = 1;
	private static final int REPEAT_ALL = 2;
	
	/**
	 * Combined mode codes used only by getPlayMode and setPlayMode; they are separate from the
	 * service's numbering.
	 */
	private static final int REPEAT_OFF_STATE = 1;
	private static final int REPEAT_ON_STATE = 2;
	private static final int REPEAT_SINGLE_STATE = 0;   //单曲播放
	private static final int SHUFFLE_ON_STATE = 3;   //随机播放
	/**
	 * 设置播放位置
	 */
	protected void seekPosition(long pos){
		// No effect while unbound.
		if(mediaplaybackservice!=null){
			try {
				mediaplaybackservice.seek(pos);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * 判断是否播放
     */
	protected boolean isPlaying(){
		// Live query overriding the base class's broadcast-cached flag; false when unbound or on
		// failure.
		boolean isPlaying=false;
		if(mediaplaybackservice!=null){
			try {
				isPlaying= mediaplaybackservice.isPlaying();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return isPlaying;
		
	}
	
	/**
	 * 获取总时间
	 */
	protected long duration(){
		// Defaults to 1 when unbound; Math.abs turns a reported -1 into 1, while 0 stays 0.
		long duration=1;
		if(mediaplaybackservice!=null){
			try {
				duration = mediaplaybackservice.duration();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return Math.abs(duration);
	}
	
	/**
	 * mp3 前一首
	 */
	protected void prev(){
		// Sent through the bound service rather than as a broadcast.
		if(mediaplaybackservice!=null){
			try {
				mediaplaybackservice.prev();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * mp3 下一首
	 */
	protected void next(){
		if(mediaplaybackservice!=null){
			try {
				mediaplaybackservice.next();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取当前播放位置
	 */
	protected long position(){
		// Defaults to 0, and a RemoteException is dropped without printing.
		long position=0;
		if(mediaplaybackservice!=null){
			try {
				position = mediaplaybackservice.position();
			} catch (RemoteException e) {
			}
		}
		return Math.abs(position);
	}
	
	/**
	 * 获取重复模式
	 */
	protected int getRepeatMode(){
		// Defaults to 0, which equals REPEAT_NONE.
		int repeatmode = 0;
		if(mediaplaybackservice!=null){
			try {
				repeatmode = mediaplaybackservice.getRepeatMode();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return repeatmode;
		
	}
	
	protected void setRepeatMode(int repeatmode){
		if(mediaplaybackservice!=null){
			try {
				mediaplaybackservice.setRepeatMode(repeatmode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取随机模式
	 */
	protected int getShuffleMode(){
		// Defaults to 0, which equals SHUFFLE_NONE.
		int shufflemode = 0;
		if(mediaplaybackservice!=null){
			try {
				shufflemode = mediaplaybackservice.getShuffleMode();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return shufflemode;
		
	}
	
	/**
	 * 设置随机模式
	 * @param shufflemode
	 */
	protected void setShuffleMode(int shufflemode){
		if(mediaplaybackservice!=null){
			try {
				mediaplaybackservice.setShuffleMode(shufflemode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取当前播放列表
	 */
	protected long[] getQueue(){
		// Null when unbound or on failure.
		long[] queue = null ;
		if(mediaplaybackservice!=null){
			try {
				queue = mediaplaybackservice.getQueue();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return queue;

	}

	/**
	 * 获取播放模式
	 */
	@Override
	protected int getPlayMode() {
		// Shuffle wins: shuffle 1 gives 3 whatever the repeat is. Otherwise repeat 0 gives 1, 1
		// gives 0 and 2 gives 2. Any other repeat value, or a failure, leaves 1. Each repeat test
		// is its own remote call.
		int mode = REPEAT_OFF_STATE;
		if (mediaplaybackservice != null) {
			try {
				if (mediaplaybackservice.getShuffleMode() == SHUFFLE_NORMAL) {
					mode = SHUFFLE_ON_STATE;
				} else if (mediaplaybackservice.getRepeatMode() == REPEAT_NONE) {
					mode = REPEAT_OFF_STATE;
				} else if (mediaplaybackservice.getRepeatMode() == REPEAT_CURRENT) {
					mode = REPEAT_SINGLE_STATE;
				} else if (mediaplaybackservice.getRepeatMode() == REPEAT_ALL) {
					mode = REPEAT_ON_STATE;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mode;
	}

	/**
	 * 设置播放模式
	 * @param mode
	 */
	@Override
	protected void setPlayMode(int mode) {
		// Inverse of getPlayMode: mode 3 sets shuffle 1 and repeat 2, so getPlayMode then returns
		// 3. An unknown mode changes nothing.
		if (mediaplaybackservice != null) {
			try{
				if (mode == REPEAT_ON_STATE) {
					mediaplaybackservice.setShuffleMode(SHUFFLE_NONE);
					mediaplaybackservice.setRepeatMode(REPEAT_ALL);
				} else if (mode == REPEAT_SINGLE_STATE) {
					mediaplaybackservice.setShuffleMode(SHUFFLE_NONE);
					mediaplaybackservice.setRepeatMode(REPEAT_CURRENT);
				} else if (mode == SHUFFLE_ON_STATE) {
					mediaplaybackservice.setShuffleMode(SHUFFLE_NORMAL);
					mediaplaybackservice.setRepeatMode(REPEAT_ALL);
				} else if (mode == REPEAT_OFF_STATE) {
					mediaplaybackservice.setShuffleMode(SHUFFLE_NONE);
					mediaplaybackservice.setRepeatMode(REPEAT_NONE);
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化参数
	 */
	@Override
	protected void init(){
		super.init();
	}
	
	/**
	 * 绑定并播放
	 */
	@Override
	protected void bindAndPlay() {
		super.bindAndPlay();
		bind();
	}

	/**
	 * 绑定及界面回调
	 */
	@Override
	protected void bind() {
		// The base receiver is registered first, so status broadcasts are tracked alongside the
		// binder.
		super.bind();
		mConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className,
					IBinder service) {
				mediaplaybackservice =  IMediaPlaybackService.Stub.asInterface(service);
				mMusicCallbacks.resumeinfo();
				isbind = true;
				// This play is the base class's broadcast command, since this class does not
				// override play.
				if(isNeedPlay) {
					play();
					isNeedPlay = false;
					MusicInstanceState.setMusicPlayStatus(false);
				}
				isNeedWaitBindResult = false;
				mMusicCallbacks.bindSuccess();
			}
			@Override
			public void onServiceDisconnected(ComponentName className) {
				mediaplaybackservice = null;
				isbind = false;
				mMusicCallbacks.resumeinfo();
			}
		};
		bindService();
	}
	
	/**
	 * 解绑及销毁部分参数
	 */
	@Override
	protected void unbind() {
		// The base receiver is removed first. While still bound, playback is paused with a
		// broadcast before the connection is released.
		super.unbind();
		if(isbind&&mediaplaybackservice!=null){
			pause();
		}
		if(mConnection!=null){
			try {
				mMusicCallbacks.unbindService(mConnection);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mConnection=null;
			mediaplaybackservice=null;
			isbind=false;
		}
	}
	
	/**
	 * 绑定服务
	 */
	private void bindService() {
		// Also checks isbind, so a second bind while connected sends no request.
		if(mConnection!=null&&mediaplaybackservice==null&&!isbind) {
			isNeedWaitBindResult = true;
			Intent intent = new Intent();
			intent.setAction(COM_ANDROID_MUSIC_SERVICE);
			mMusicCallbacks.bindService(intent, mConnection);	
		}
	
	}
	

}
