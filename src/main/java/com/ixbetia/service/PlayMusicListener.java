/*
 * Callbacks through which PlayMusic reports a track's lifecycle; onTrackStart's return value lets
 * the receiver cancel a play() call.
 */
package com.ixbetia.service;

import com.ixbetia.model.Music;

public interface PlayMusicListener {

	public boolean onTrackStart();

	public void onTrackPlay(Music track);

	public void onTrackPause();

	public void onTrackStop();

	public void onTrackCompletion();

	public void onTrackChanged(Music track);

	public void onTrackProgress(int progress);
	
	public void onTrackBuffering(int percent);

	public void onTrackStreamError();

}
