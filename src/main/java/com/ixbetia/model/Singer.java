/*
 * Holds one singer's data: identity, image, descriptive text and several counts. It is a plain
 * Serializable bean with no checks, so strings may be null and counts 0 until a setter fills them,
 * and some fields can be set but not read back through this class.
 */
package com.ixbetia.model;

import java.io.Serializable;

public class Singer implements Serializable {
	/**
	 * A fixed UID keeps copies written before a field was added readable, with the new field at
	 * its default; changing a field's type breaks that.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The id is text and must be compared with equals, unlike Music, which keeps its own id as an
	 * int.
	 */
	private String id;
	private String name;
	private String img;
	private String nation;
	private String type;
	private String area;
	private String chalbumname;
	private String chsingername;
	private String chsongname;
	private String detail;
	private String sex;
	private String inputtime;
	/**
	 * Five primitive counts: one the source left out reads 0, which a screen cannot tell apart
	 * from a real zero.
	 */
	private int songs_count;
	private int albums_count;
	private int reccount;
	private int colcount;
	private int fanccount;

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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setArea(String area) {
		this.area = area;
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

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setInputtime(String inputtime) {
		this.inputtime = inputtime;
	}

	public int getSongs_count() {
		return songs_count;
	}

	public void setSongs_count(int songs_count) {
		this.songs_count = songs_count;
	}

	public int getAlbums_count() {
		return albums_count;
	}

	public void setAlbums_count(int albums_count) {
		this.albums_count = albums_count;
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

	public void setFanccount(int fanccount) {
		this.fanccount = fanccount;
	}

}
