/*
 * Ordered list of Music tracks with a selection cursor, where -1 means nothing selected, and a
 * flag recording whether songs are local or remote. Navigation wraps around the ends, and
 * getSelectedIndex turns -1 into 0 once tracks exist.
 */
package com.ixbetia.model;

import com.ixbetia.util.MusicApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

public class Playlist implements Serializable{
private static final long serialVersionUID = 1L;
private ArrayList<Music> playlist;
public static final int FLAG_SONG_LOCAL= 0;
public static final int FLAG_SONG_REMOTE= 1;
private int song_f;

public ArrayList<Music> getPlaylist() {
	return playlist;
}

private int selected = -1;

public Playlist(int song_f) {
	playlist = new ArrayList<Music>();
	this.song_f = song_f;
}

/**
 * Keeps the caller's list itself, so later changes through either reference affect both.
 */
public Playlist(ArrayList<Music> lst,int song_f) {
	playlist = lst;
	this.song_f = song_f;
}

public boolean isEmpty() {
	return playlist.size() == 0;
}
public int getSong_f(){
	return song_f;
}
public void selectNext() {
	if (isEmpty())
		return;
	selected++;
	if (selected > playlist.size() - 1) {
		selected = 0;
		// Wrapping on a one-track list clears the global MusicApplication.isShowDialog flag.
		if(playlist.size()==1){
			MusicApplication.isShowDialog=false;
		}
	}
}

public void selectPrev() {
	if (isEmpty())
		return;
	selected--;
	if (selected < 0) {
		selected = playlist.size() - 1;
		if(playlist.size()==1){
			MusicApplication.isShowDialog=false;
		}
	}
}

public void shuffle() {
	Random rand = new Random(System.currentTimeMillis());
	if(playlist.size()==0){
		selected = 0;
	}else{
		int nowid=rand.nextInt(playlist.size());
		// If the first draw repeats the current index it draws once more, so a repeat is less
		// likely but still possible.
		if(nowid!=selected){
			selected=nowid;
		}else{
			nowid=rand.nextInt(playlist.size());
			selected = nowid;
		}
	}
}

public void select(int index) {
	if (isEmpty())
		return;
	if (index < 0 || index >= playlist.size())
		return;
	selected = index;
}

public void addMusic(Music m){
	playlist.add(m);
}

public int size(){
	return playlist==null?0:playlist.size();
}

public void remove(int position){
	if(playlist==null||position>=playlist.size()||position<0){
		return;
	}
	// Keeps the cursor on the same track: with selected 2, removing position 0 makes it 1.
	if(selected>=position){
		selected--;
	}
	playlist.remove(position);
}

public int getSelectedIndex() {
	if (isEmpty())
		selected = -1;

	if (selected == -1 && !isEmpty()) {
		selected = 0;
	}

	return selected;
}

public Music getSelectedTrack() {
	Music playlistEntry = null;
	if (!isEmpty())
		playlistEntry = playlist.get(getSelectedIndex());
	return playlistEntry;
}

}
