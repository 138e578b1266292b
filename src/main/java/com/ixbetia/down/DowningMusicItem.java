package com.ixbetia.down;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * One download task: a row of tb_downloadtaskmusic in "ttcy_smh_db.db", read back through
 * FinalDb, which maps each plain field to the column of the same name (SQLite column names
 * ignore case, so "Name" and "Id" in the SQL are name and id here; isSelected is the column
 * "isSelected"). States: see ContentValue.
 */
@Table(name = "tb_downloadtaskmusic")
public class DowningMusicItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Row id. Null until stored, so an insert lets SQLite number the row.
	 */
	private Integer id;
	/**
	 * 歌名, also the file name (name + ".mp3")
	 */
	private String name;
	private int musicId;
	/**
	 * 下载对象标识符, set when the download first starts
	 */
	private Long uuid;
	/**
	 * 文件保存路径
	 */
	private String filePath;
	private String downloadUrl;
	/**
	 * The running transfer: neither serialized nor stored.
	 */
	private transient DownloadFile downloadFile;
	/**
	 * 已下载字节数
	 */
	private Long currentProgress = 0L;
	/**
	 * 总字节数
	 */
	private Long progressCount = 0L;
	/**
	 * 下载百分比, e.g. "25%"
	 */
	private String percentage;
	private int downloadState;
	private boolean isSelected;
	private String album;
	/**
	 * 歌手
	 */
	private String auth;
	private String lyric;
	private String musicImagePath;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMusicId() {
		return musicId;
	}

	public void setMusicId(int musicId) {
		this.musicId = musicId;
	}

	public Long getUuid() {
		return uuid;
	}

	public void setUuid(Long uuid) {
		this.uuid = uuid;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public DownloadFile getDownloadFile() {
		return downloadFile;
	}

	public void setDownloadFile(DownloadFile downloadFile) {
		this.downloadFile = downloadFile;
	}

	public Long getCurrentProgress() {
		return currentProgress;
	}

	public void setCurrentProgress(Long currentProgress) {
		this.currentProgress = currentProgress;
	}

	public Long getProgressCount() {
		return progressCount;
	}

	public void setProgressCount(Long progressCount) {
		this.progressCount = progressCount;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getLyric() {
		return lyric;
	}

	public void setLyric(String lyric) {
		this.lyric = lyric;
	}

	public String getMusicImagePath() {
		return musicImagePath;
	}

	public void setMusicImagePath(String musicImagePath) {
		this.musicImagePath = musicImagePath;
	}

}
