package com.ixbetia.service;

import android.app.Notification;

import java.io.Serializable;

/**
 * One download shown in the notification bar; it travels in a Bundle under "TASK".
 */
public class Task implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 歌名-歌手
	 */
	private String name;
	/**
	 * 歌曲id, also the notification id
	 */
	private int id;
	/**
	 * 图片地址
	 */
	private String icon;
	/**
	 * Not serialized: a Notification is not Serializable.
	 */
	private transient Notification notification;
	/**
	 * 下载进度(百分比)
	 */
	private int progress;
	/**
	 * Const.download / cancelDownload / downloaded
	 */
	private int status;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
