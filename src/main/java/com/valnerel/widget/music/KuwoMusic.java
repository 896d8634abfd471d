/*
 * Controls a player exposed by a bound provider service through an AIDL interface instead of
 * broadcasts. bind creates a ServiceConnection and asks the host to bind by action. On connection
 * it registers mCallback for status changes, requests the recommended library list into
 * mLibCallback, optionally plays, and tells the host the bind succeeded. Controls and queries
 * check that the interface is present and print remote failures. play, pause, prev, next and
 * continuePlay are also ignored while the service reports buffering. Unlike the base class, bind
 * registers no broadcast receiver, so track and artist are read live from the service.
 */
package com.valnerel.widget.music;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.zenrevik.service.provider.AIDLGetMusicLibCallback;
import cn.zenrevik.service.provider.AIDLKuwoPlayInfoInterface;
import cn.zenrevik.service.provider.AIDLStatusChangeCallback;
import cn.zenrevik.service.provider.MusicLib;

/**
 * 
 * 功 能：Kuwo类 
 *
 */
public class KuwoMusic extends BaseMusic  {
	/**
	 * 酷我播放的具体情况
	 */
	private final static String KUWO_PROVIDER_SERVICE = "cn.zenrevik.service.provider.ProviderService";
	/**
	 * Non-null from bind until unbind; bindservice does nothing without it.
	 */
	private ServiceConnection mConnection = null;
	/**
	 * Null while not connected; every call into the service checks it first.
	 */
	private AIDLKuwoPlayInfoInterface mAIDLKuwoPlayInfoInterface = null;
	/**
	 * Set on disconnect or unbind, so the next connection resumes playback with play instead of
	 * only refreshing the host.
	 */
	private boolean isDisconnected = false;
	/**
	 * Last list delivered by onSuccess; gotoMusicLib indexes into it.
	 */
	private MusicLib[] mResultLib = null;
	/**
	 * True from the buffering callback until the next play, pause or stop callback; resumeplay
	 * leaves it unchanged.
	 */
	private boolean isBuffering = false;
	
	/**
	 * 功 能：获取回调的返回结果
	 */
	private AIDLGetMusicLibCallback mLibCallback = new AIDLGetMusicLibCallback.Stub() {
		@Override
		public void onSuccess(MusicLib[] result) throws RemoteException {
			mResultLib = result;
			mMusicCallbacks.resumeMusicLib(result);
			
		}

		@Override
		public void onFail(String msg) throws RemoteException {
			// Failure is only logged; mResultLib keeps any earlier list.
			Log.e(TAG, msg);		
		}
	};

	/**
	 * 功 能：播放的回调，返回
	 */
	private AIDLStatusChangeCallback mCallback = new AIDLStatusChangeCallback.Stub() {

		@Override
		public void pause() throws RemoteException {
			isBuffering = false;
			mMusicCallbacks.resumeinfo();
		}
	
		@Override
		public void play() throws RemoteException {
			isBuffering = false;
			mMusicCallbacks.resumeinfo();
			
		}
	
		@Override
		public void stop() throws RemoteException {
			// Clears buffering without notifying the host, unlike pause and play.
			isBuffering = false;
		}
	
		@Override
		public void resumeplay() throws RemoteException {			
			mMusicCallbacks.resumeinfo();
		}

		@Override
		public void buffering() throws RemoteException {
			isBuffering = true;
			mMusicCallbacks.buffering();
		}

		@Override
		public void changePlayMode(int playMode) throws RemoteException {
			mMusicCallbacks.resumeMode();
		}
		
	};

    /**
     * mp3播放
     */
    public void play(){
		// Ignored while unbound or buffering; remote errors are printed.
		if(mAIDLKuwoPlayInfoInterface!=null&&(!isBuffering)){
			try {
				mAIDLKuwoPlayInfoInterface.playMusic();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * 暂停播放
     */
    public void pause() {
		if(mAIDLKuwoPlayInfoInterface!=null&&(!isBuffering)){
			// If probing the service fails, it is started first, and the pause is attempted either
			// way.
			if (!isMusicInit()) {
				try {
					mAIDLKuwoPlayInfoInterface.startKuwoMusic();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				mAIDLKuwoPlayInfoInterface.pauseMusic();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
     
    /**
     * mp3 前一首
     */
    public void prev() {		
		if(mAIDLKuwoPlayInfoInterface!=null&&(!isBuffering)){
			if (!isMusicInit()) {
				try {
					mAIDLKuwoPlayInfoInterface.startKuwoMusic();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				mAIDLKuwoPlayInfoInterface.playPreMusic();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * mp3 下一首
     */
    public void next() {	
		if(mAIDLKuwoPlayInfoInterface!=null&&(!isBuffering)){
			if (!isMusicInit()) {
				try {
					mAIDLKuwoPlayInfoInterface.startKuwoMusic();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				mAIDLKuwoPlayInfoInterface.playNextMusic();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * 获取总时间
     */
    public long duration() {
	    // Defaults to 1 when unbound or the call fails, and a negative result is clamped: -5
	    // becomes 1. A reported 0 passes through.
	    long duration = 1;
		if (mAIDLKuwoPlayInfoInterface != null)
			try {
				duration = mAIDLKuwoPlayInfoInterface.getDuration();
			} catch (Exception e) {
				e.printStackTrace();
			}
		duration = duration < 0 ? 1 : duration;
		return duration;
    }
    
    /**
     * 获取当前播放位置
     */
    public long position() {
		// Defaults to 1, not the base class's 0, and negative values are clamped to 1 the same
		// way.
		long position = 1;
		if (mAIDLKuwoPlayInfoInterface != null)
			try {
				position = mAIDLKuwoPlayInfoInterface.getCurrentPos();
			} catch (Exception e) {
				e.printStackTrace();
			}
		position = position < 0 ? 1 : position;
		return position;
    }
    
    /**
     * 获取歌名
     */
    public String getTrackName() {
		// Live query replacing the base class's cached value; null when unbound or the call fails.
		String trackName = null;
		if (mAIDLKuwoPlayInfoInterface != null)
			try {
				trackName = mAIDLKuwoPlayInfoInterface.getSongName();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return trackName;
    }
    
    /**
     * 获取演唱者
     */
    public String getArtistName() {
		String artistName = null;
		if (mAIDLKuwoPlayInfoInterface != null)
			try {
				artistName = mAIDLKuwoPlayInfoInterface.getSinger();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return artistName;
    }

	/**
	 * 功 能：获取播放模式
	 */
	public int getPlayMode(){
		// Returns 0 when unbound or the call fails.
		int playMode = 0;
		if(mAIDLKuwoPlayInfoInterface != null)
			try {
				playMode=mAIDLKuwoPlayInfoInterface.getPlayMode();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return playMode;				
	}

	/**
	 * 功 能：设置播放模式
	 */
	public void setPlayMode(int mode){
		if(mAIDLKuwoPlayInfoInterface != null)
			try {
				// The mode is passed to the service unchanged, as an index.
				mAIDLKuwoPlayInfoInterface.setPlayModeByIndex(mode);
			} catch (Exception e) {
				e.printStackTrace();
			}				
	}
	
	/**
	 * 功 能：判断是否播放
	 */
	public boolean isPlaying(){
		boolean isPlaying=false;
		if(mAIDLKuwoPlayInfoInterface != null)
			try {
				isPlaying = mAIDLKuwoPlayInfoInterface.isPlaying();
			} catch (Exception e) {
				e.printStackTrace();
			}		
		return isPlaying;				
	}
	
	/**
	 * 功 能：判断服务是否绑定
	 */
	public boolean isBind(){
		return isbind;
		
	}

	/**
	 * 功 能：判断是否初始化
	 */
	private boolean isMusicInit() {
		// Probes the service with a throwaway getSongName call: true whenever the call does not
		// throw, even if it returns null.
		boolean result = false;
		if (mAIDLKuwoPlayInfoInterface != null) {
			try {
				mAIDLKuwoPlayInfoInterface.getSongName();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}


	/**
	 * 功 能：初始化
	 */
	public void init(){

	}

	/**
	 * 功 能：绑定播放 会回调一次播放
	 */
	@Override
	protected void bindAndPlay() {
		// The flag is set before binding, so onServiceConnected sees it and plays.
		super.bindAndPlay();
		bind();
	}

	/**
	 * 功 能：绑定服务 里边额外进行绑定下面的service
	 */
	@Override
	protected void bind(){
	
		// A new connection replaces the previous reference on each call; bindservice then skips
		// the request if an interface is already held.
		mConnection =  new ServiceConnection() {
			
			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				mAIDLKuwoPlayInfoInterface = AIDLKuwoPlayInfoInterface.Stub.asInterface(service);
				if (mAIDLKuwoPlayInfoInterface != null) {
					try {
						// The callback is registered before the library request, so status changes
						// from then on reach the host.
						mAIDLKuwoPlayInfoInterface.registerPlayCallback(mCallback);
						mAIDLKuwoPlayInfoInterface.getRecommendList(mLibCallback);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					
					// One-shot: cleared after playing, so later reconnects do not play through
					// this path. If isDisconnected is also set, play is called a second time
					// below.
					if(isNeedPlay) {
						play();
						isNeedPlay = false;
						MusicInstanceState.setMusicPlayStatus(false);
					}
					isbind=true;	
					// After a disconnect or unbind the reconnection resumes playback; otherwise
					// the host refreshes its info and mode.
					if (isDisconnected) {
						play();
						isDisconnected = false;
					} else {
						mMusicCallbacks.resumeinfo();
						mMusicCallbacks.resumeMode();
					}
					isNeedWaitBindResult = false;
					mMusicCallbacks.bindSuccess();
				}
				
			}

			// The binder is gone here, so the unregister call can throw RemoteException, which is
			// caught. The state is reset and the host is told to refresh.
			public void onServiceDisconnected(ComponentName className) {
				if(mAIDLKuwoPlayInfoInterface != null) {
					try {
						mAIDLKuwoPlayInfoInterface.unRegisterPlayCallback(mCallback);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					mAIDLKuwoPlayInfoInterface = null;
				}
				isBuffering = false;
				isbind=false;
				isDisconnected = true;
				mMusicCallbacks.resumeinfo();
			}

		};
		bindservice();	
	}

	/**
	 * 功 能：解绑 服务
	 */
	@Override
	public void unbind(){	
		
		// The callback is removed before the service is unbound; super.unbind is not called
		// because this bind never registered the receiver.
		if(mAIDLKuwoPlayInfoInterface != null){				
			try {
				mAIDLKuwoPlayInfoInterface.unRegisterPlayCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mAIDLKuwoPlayInfoInterface = null;
		}
		if(mConnection != null) {
			mMusicCallbacks.unbindService(mConnection);				
			mConnection = null;
			isBuffering = false;
			isbind=false;
			// Marks the session so that a later bind plays on connect.
			isDisconnected = true;
		}	

	}
	
	/**
	 * 功 能：绑定自身服务
	 */
	private void bindservice() {
		// Requests a bind only when a connection exists and no interface is held;
		// isNeedWaitBindResult stays true until onServiceConnected.
		if(mConnection!=null&&mAIDLKuwoPlayInfoInterface == null){
			isNeedWaitBindResult = true;
			Intent intent = new Intent();
			intent.setAction(KUWO_PROVIDER_SERVICE);
			mMusicCallbacks.bindService(intent, mConnection);
		}
	
	}
	
    /**
     * 功 能：进入指定的音乐库
     */	
	public void gotoMusicLib(int index){
		// Indexes past the last stored list are ignored: with 3 entries, index 3 does nothing.
		if(mAIDLKuwoPlayInfoInterface!=null&&mResultLib != null&&mResultLib.length > index){
			try {
				mAIDLKuwoPlayInfoInterface.goIntoMusicLib(mResultLib[index]);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * 功 能：继续播放
     */	
	public void continuePlay(){
		// Returns early while buffering; nothing is sent.
		if(mAIDLKuwoPlayInfoInterface != null) {
			if (isBuffering) {
				return;
			}
			try {
				mAIDLKuwoPlayInfoInterface.continuePlayMusic();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} 
	};

}
