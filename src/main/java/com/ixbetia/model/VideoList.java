/*
 * Serializable record describing one video entry, holding title, author, image, URL, schedule and
 * playback details as plain Strings with no parsing. Objects are filled either through the
 * all-arguments constructor or through the setters; the no-argument constructor keeps the
 * empty-string defaults.
 */
package com.ixbetia.model;

import java.io.Serializable;

public class VideoList implements Serializable{
	/**
	 * Serialization checks this fixed value and the field names, so renaming or retyping a field
	 * breaks reading previously stored objects.
	 */
	private static final long serialVersionUID = -7920222595800367956L;
	/**
	 * 1.标题
	 */
	private String name = "";
	/**
	 * 2.作者
	 */
	private String author = "";
	/**
	 * 3.LOGO
	 */
	private String photourl = "";
	/**
	 * 4.视频地址
	 */
	private String url = "";
	/**
	 * 5.日期
	 */
	private String datetime = "";
	/**
	 * 7.状态
	 */
	private String state = "";
	/**
	 * Filled from the constructor parameter ch_name and read by getChname.
	 */
	private String chname = "";
	/**
	 * 返回的现在时间
	 */
	private String currentTimeString = "";
	/**
	 * 返回的服务器时间
	 */
	private String serviceTime = "";
	/**
	 * 视频开始时间
	 */
	private String starttime = "";
	/**
	 * 视频状态图片名字
	 */
	private String stateimg = "";
	/**
	 * 语言
	 */
	private String language = "";
	/**
	 * 直录时段开始
	 */
	private String start = "";
	/**
	 * 直录时段结束
	 */
	private String endtime = "";
	/**
	 * 播放的天-周三等
	 */
	private String week = "";
	/**
	 * 录播的长度
	 */
	private String length = "";
	/**
	 * 评论数量
	 */
	private String commentcount = "";
	/**
	 * 录播的视频文件名字
	 */
	private String playbackfilename = "";
	/**
	 * 预告片的视频文件名字
	 */
	private String trailerfilename = "";
	/**
	 * ispay defaults to an empty string, while id and clickcount below default to null, so callers
	 * checking emptiness must handle both.
	 */
	private String ispay = "";
	private String id;
	private String clickcount;

	public VideoList() {
		super();
	}

	/**
	 * Arguments are positional Strings in an order that differs from the field declarations, with
	 * clickcount seventh and before state, so swapping two compiles silently; passing null
	 * replaces the empty-string default.
	 */
	public VideoList(String id, String name, String author, String photourl,
			String url, String datetime, String clickcount, String state, String ch_name, String currentTimeString,
			String serviceTime, String starttime, String stateimg,
			String language, String start, String endtime, String week,
			String length, String commentcount, String playbackfilename,
			String trailerfilename, String ispay) {
		super();
		this.id = id;
		this.name = name;
		this.author = author;
		this.photourl = photourl;
		this.url = url;
		this.datetime = datetime;
		this.clickcount = clickcount;
		this.state = state;
		this.chname = ch_name;
		this.currentTimeString = currentTimeString;
		this.serviceTime = serviceTime;
		this.starttime = starttime;
		this.stateimg = stateimg;
		this.language = language;
		this.start = start;
		this.endtime = endtime;
		this.week = week;
		this.length = length;
		this.commentcount = commentcount;
		this.playbackfilename = playbackfilename;
		this.trailerfilename = trailerfilename;
		this.ispay = ispay;
	}

	/**
	 * May return null when neither the constructor nor setId has supplied a value.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns null on a default-built object, unlike the other text fields.
	 */
	public String getClickcount() {
		return clickcount;
	}

	public void setClickcount(String clickcount) {
		this.clickcount = clickcount;
	}

	/**
	 * The state code and its image name are separate fields, so a change to one does not update
	 * the other.
	 */
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * The current and server times are kept as received text; nothing here compares them.
	 */
	public String getCurrentTimeString() {
		return currentTimeString;
	}

	public void setCurrentTimeString(String currentTimeString) {
		this.currentTimeString = currentTimeString;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getStateimg() {
		return stateimg;
	}

	public void setStateimg(String stateimg) {
		this.stateimg = stateimg;
	}

	/**
	 * setImg and getImg reach the same photourl field as setPhotourl and getPhotourl.
	 */
	public void setImg(String img) {
		this.photourl = img;
	}

	public String getImg() {
		return photourl;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	/**
	 * start and endtime bound the live recording period, separate from starttime above.
	 */
	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	/**
	 * length is text; parse it before using it as a number.
	 */
	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(String commentcount) {
		this.commentcount = commentcount;
	}

	public String getPlaybackfilename() {
		return playbackfilename;
	}

	public void setPlaybackfilename(String playbackfilename) {
		this.playbackfilename = playbackfilename;
	}

	/**
	 * Trailer and playback file names are stored separately and never derived from url.
	 */
	public String getTrailerfilename() {
		return trailerfilename;
	}

	public void setTrailerfilename(String trailerfilename) {
		this.trailerfilename = trailerfilename;
	}

	public String getChname() {
		return chname;
	}

	public void setChname(String chname) {
		this.chname = chname;
	}

	/**
	 * ispay is returned exactly as stored; any meaning of its value is up to callers.
	 */
	public String getIspay() {
		return ispay;
	}

	public void setIspay(String ispay) {
		this.ispay = ispay;
	}

}
