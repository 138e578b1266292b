/*
 * Holds one track's data: identity, display text, where its audio, cover and lyrics live, and
 * playback timing. It does no checks, so any string may be null and any number 0 until a setter
 * fills it.
 */
package com.ixbetia.model;

import java.io.Serializable;

/**
 * A song. It is Serializable because it sits in Playlist and travels in Bundles.
 */
public class Music implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A primitive id reads 0 when never set; with path it is what BaseActivity.indexOf compares,
	 * so two tracks with the same id and path count as one playlist entry and the second is not
	 * added.
	 */
	private int id;
	private String name;
	/**
	 * 歌手
	 */
	private String author;
	private String album;
	private String img;
	/**
	 * That match compares paths with TextUtils.equals, so two tracks with null paths and equal ids
	 * also count as the same entry; changing id or path after joining makes a track look new.
	 */
	private String path;
	/**
	 * 歌词地址(.lrc)
	 */
	private String lyric;
	private String authorId;
	private String chalbumname;
	private String chsingername;
	private String chsongname;
	private String composer;
	private String authorName;
	/**
	 * 时长(毫秒)
	 */
	private int duration;
	/**
	 * 保存的播放位置(毫秒)
	 */
	private int progress;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getLyric() {
		return lyric;
	}

	public void setLyric(String lyric) {
		this.lyric = lyric;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getChalbumname() {
		return chalbumname;
	}

	public void setChalbumname(String chalbumname) {
		this.chalbumname = chalbumname;
	}

	public String getChsingername() {
		return chsingername;
	}

	public void setChsingername(String chsingername) {
		this.chsingername = chsingername;
	}

	public String getChsongname() {
		return chsongname;
	}

	public void setChsongname(String chsongname) {
		this.chsongname = chsongname;
	}

	public void setComposer(String composer) {
		this.composer = composer;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * An int of milliseconds reaches 2,147,483,647 ms, about 596 hours, so a track length does not
	 * overflow it.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

}
