/*
 * Music backend whose play, prev and next first ask the manager to launch the player activity when
 * its service is not running, then defer to BaseMusic.
 */
package com.valnerel.widget.music;

public class QRDMusic extends BaseMusic {

	@Override
	public void play() {
		mMusicCallbacks.startAndPlay();
		super.play();
	}

	@Override
	public void prev() {
		mMusicCallbacks.startAndPlay();
		super.prev();
	}

	@Override
	public void next() {
		mMusicCallbacks.startAndPlay();
		super.next();
	}

	/**
	 * A pending autoplay runs once on bind and clears the saved flag.
	 */
	@Override
	protected void bind() {
		super.bind();
		if (isNeedPlay) {
			play();
			isNeedPlay = false;
			MusicInstanceState.setMusicPlayStatus(false);
		}
		isbind = true;
	}

	@Override
	protected void unbind() {
		pause();
		super.unbind();
		isbind = false;
	}

}
