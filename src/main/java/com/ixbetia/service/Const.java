/*
 * Message codes that download threads post to the service handler, plus the shared length of the
 * current stream.
 */
package com.ixbetia.service;

public class Const {
	
	// handler中的what-------使用：Message.what
	public final static int download = 1;
	public final static int cancelDownload = 2;
	public final static int downloaded = 3;
	
	public static int fileLength = 0;//文件总长度
	
	//标识用的字符串
	public final static String myReceiver = "com.example.test0918.myReceiver";
}
