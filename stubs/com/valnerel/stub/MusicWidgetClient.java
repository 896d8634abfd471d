/*
 * Stand-in for a music widget, which is another package: it connects to the launcher's music service through
 * EntertainmentAgent, sends it commands and keeps what the service last told it.
 */
package com.valnerel.stub;

import cn.zenrevik.service.provider.MusicLib;

import com.valnerel.widget.entertainment.EntertainmentAgent;
import com.valnerel.widget.entertainment.EntertainmentListener;
import com.valnerel.widget.music.IMusicManagerCallbacks;

public class MusicWidgetClient implements EntertainmentAgent.EntertainmentConnection, IMusicManagerCallbacks {
    public EntertainmentListener service;
    public boolean playing;
    public String artist;
    public String track;
    public long position = -1;
    public long duration = -1;
    public boolean modeEnabled;
    public int mode = -1;
    public Integer playedState;
    public MusicLib[] libs;

    public void command(String cmd, Object obj) {
        EntertainmentListener.CommandInfo info = new EntertainmentListener.CommandInfo();
        info.cmd = cmd;
        info.obj = obj;
        service.CommandRequest(info);
    }

    @Override
    public void setEntertainmentListener(EntertainmentListener entertainment) {
        service = entertainment;
    }

    @Override
    public void musicResumeinfo(boolean isplaying, String artistname, String trackname) {
        playing = isplaying;
        artist = artistname;
        track = trackname;
    }

    @Override
    public void musicResumePosition(long cur, long duration) {
        position = cur;
        this.duration = duration;
    }

    @Override
    public void musicBuffering() {
    }

    @Override
    public void musicResumeMode(boolean shuffleIsOn, int repeatMode) {
        modeEnabled = shuffleIsOn;
        mode = repeatMode;
    }

    @Override
    public void musicResumeMusicLib(MusicLib[] result) {
        libs = result;
    }

    @Override
    public void onMusicPlayed(int state) {
        playedState = state;
    }
}
