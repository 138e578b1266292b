/*
 * Holds one album's data as a plain bean that a parser or caller fills field by field and screens
 * read back. Being Serializable, an instance can be written with Java serialization and so can go
 * into an Intent or Bundle as a Serializable extra.
 */
package com.ixbetia.model;

import java.io.Serializable;

public class Album implements Serializable {
	/**
	 * A fixed UID keeps copies written before a field was added readable, with the new field at
	 * its default; changing a field's type breaks that.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String singerid;
	private String singer;
	private String img;
	/**
	 * 发行时间
	 */
	private String loadtime;
	private String type;
	private String introduce;
	private String chalbumname;
	private String chsingername;
	private String chsongname;
	private String albumdetail;
	/**
	 * The three counts are primitives, so an album whose source gave no count reads 0, not null,
	 * and a screen cannot tell that from a real zero.
	 */
	private int reccount;
	private int colcount;
	private int clickcount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSingerid() {
		return singerid;
	}

	public void setSingerid(String singerid) {
		this.singerid = singerid;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setLoadtime(String loadtime) {
		this.loadtime = loadtime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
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

	/**
	 * The setter keeps its lowercase name, so code that fills beans by setter name must use
	 * setalbumdetail exactly.
	 */
	public void setalbumdetail(String albumdetail) {
		this.albumdetail = albumdetail;
	}

	public int getReccount() {
		return reccount;
	}

	public void setReccount(int reccount) {
		this.reccount = reccount;
	}

	public int getColcount() {
		return colcount;
	}

	public void setColcount(int colcount) {
		this.colcount = colcount;
	}

	public int getClickcount() {
		return clickcount;
	}

	public void setClickcount(int clickcount) {
		this.clickcount = clickcount;
	}

}
