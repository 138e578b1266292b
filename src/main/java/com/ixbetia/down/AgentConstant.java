/*
 * Names the database table used for download task records.
 */
package com.ixbetia.down;

public interface AgentConstant {
	/**
	 * 下载任务所用数据库表名
	 */
	public static final String DOWNLOADTASK_TABLE = "tb_downloadtaskmusic";
}
