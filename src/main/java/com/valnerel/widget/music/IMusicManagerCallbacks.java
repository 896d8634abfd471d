/*
 * Callbacks through which a manager reports track info, position, buffering, play mode, library
 * results and the outcome of a play; STATE_ERROR is one such outcome.
 */
package com.valnerel.widget.music;

import cn.zenrevik.service.provider.MusicLib;

/**
 * 功 能：管理器类的回调方法
 */
public interface IMusicManagerCallbacks {
	public static final int STATE_ERROR = -1;
	 void musicResumeinfo(boolean isplaying,String artistname,String trackname);
	 void musicResumePosition(long cur,long duration);
	 void musicBuffering();
	 void musicResumeMode(boolean shuffleIsOn,int repeatMode);//播放模式
	 void musicResumeMusicLib(MusicLib[] result);
	 void onMusicPlayed(int state);
	 
}
