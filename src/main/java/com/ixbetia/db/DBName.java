/*
 * Table names shared by the database code; DBOpenHelper implements this interface, so it uses them
 * unqualified in its SQL.
 */
package com.ixbetia.db;

public interface DBName {
	String TABLE_SONG="fav_song";
	String TABLE_MUSIC_PLAY_LIST="music_playlist";
	String TABLE_MUSIC_LOCAL_SONG="music_local";
	String TABLE_DOWN_LIST="tb_down_list";//下载的列表
	String TABLE_FAVLIST="tb_fav_list";//用户建立的歌单tb_fav_list
	String TABLE_DOWNING="tb_downloadtaskmusic";//下载任务列表
	String TABLE_FAVLIST_MUSIC="tb_favlist_music";//用户添加到歌单中的歌谱
	String TABLE_MUSIC_HISTORY_LIST="tb_music_history";//播放历史
}
