/*
 * Playback control contract that the service drives: it opens a playlist, plays, pauses, stops and
 * steps through tracks, and reports events to a listener.
 */
package com.ixbetia.service;

import com.ixbetia.model.Playlist;

public interface PlayEvent {
	public boolean isPlaying();
	public int getPro();
	public void setPro(int pro);
	public Playlist getPlaylist();
	
	public void setListener(PlayMusicListener listener);

	public void openPlaylist(Playlist playlist);

	public void play();
	
	public void skipTo(int position);
	public void pause();
	public void stop();
	
	public void next();
	public void next2();
	public void prev();
}
