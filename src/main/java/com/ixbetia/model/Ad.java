/*
 * Serializable holder for one advertisement record, with every attribute kept as a String,
 * including coded choices and counts, and no parsing or validation. Several accessor names differ
 * from the fields they reach, such as setImg for imgpath, setUrl for forurl and getAdmingId for
 * adminid, so check the body before assuming which field an accessor touches.
 */
package com.ixbetia.model;

import java.io.Serializable;

public class Ad implements Serializable {
	/**
	 * Java serialization matches stored objects by this fixed value and by field names, so
	 * renaming a field breaks reading previously serialized ads even though the accessors would
	 * still compile.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 广告id
	 */
	private String id;
	/**
	 * 歌手名字
	 */
	private String singername;
	/**
	 * 歌手id
	 */
	private String singerid;
	/**
	 * 广告名称
	 */
	private String title;
	/**
	 * 广告语言（0:汉语，1:蒙语）
	 */
	private String langtype;
	/**
	 * 手机终端（0：都支持，1：Iphone，2：Android）
	 */
	private String appto;
	/**
	 * 广告图片路径
	 */
	private String imgpath;
	/**
	 * 广告类型（0：首页，1：搜索，2：排行）
	 */
	private String type;
	/**
	 * 终端位置（0:都出现，1：首位，2：末尾）
	 */
	private String showposition;
	/**
	 * 链接类型（0：不跳转，1：应用，2：外部链接）
	 */
	private String linktype;
	/**
	 * 跳转地址（为空时按链接类型对应的0，1，2）
	 */
	private String forurl;
	/**
	 * 发布时间
	 */
	private String addtime;
	/**
	 * 发布人ID
	 */
	private String adminid;
	/**
	 * 点击数
	 */
	private String clickcount;
	/**
	 * 是否显示 (0:禁用，1:启用)
	 */
	private String isshow;
	/**
	 * 排序
	 */
	private String showorder;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getSingername() {
		return singername;
	}

	public void setSingername(String singername) {
		this.singername = singername;
	}

	public String getSingerid() {
		return singerid;
	}

	public void setSingerid(String singerid) {
		this.singerid = singerid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Stores into langtype; the accessor pair is named for language rather than for the field.
	 */
	public void setLanguage(String language) {
		this.langtype = language;
	}

	public String getLanguage() {
		return langtype;
	}

	public void setAppto(String app) {
		this.appto = app;
	}

	public String getAppto() {
		return appto;
	}

	public void setImg(String img) {
		this.imgpath = img;
	}

	public String getImg() {
		return imgpath;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/**
	 * Writes showposition, the position code, not the type field.
	 */
	public void setPosition(String position) {
		this.showposition = position;
	}

	public String getPosition() {
		return showposition;
	}

	public void setLinkType(String type) {
		this.linktype = type;
	}

	public String getLinkType() {
		return linktype;
	}

	public void setUrl(String url) {
		this.forurl = url;
	}

	public String getUrl() {
		return forurl;
	}

	public void setTime(String time) {
		this.addtime = time;
	}

	public String getTime() {
		return addtime;
	}

	/**
	 * Writes the same adminid field that getAdmingId returns.
	 */
	public void setAdminId(String id) {
		this.adminid = id;
	}

	public String getAdmingId() {
		return adminid;
	}

	/**
	 * The click count is a String, so callers must parse it before doing arithmetic.
	 */
	public void setCount(String count) {
		this.clickcount = count;
	}

	public String getCount() {
		return clickcount;
	}

	/**
	 * isshow holds a code string, not a boolean, so compare its text.
	 */
	public void setIsShow(String isshow) {
		this.isshow = isshow;
	}

	public String getIsShow() {
		return isshow;
	}

	public void setShoworder(String order) {
		this.showorder = order;

	}

	public String getShoworder() {
		return showorder;
	}
}
