/*
 * Builds the app's list of local songs from three sources: MP3 files found by walking the LSONG
 * directory, audio rows in the device media store, and the download list saved in the database.
 * getMusicData picks its sources from a launch counter kept through SharePersistent. On the first
 * run it scans the directory and reads each file's ID3v1 tag through getMusicInfo; on later runs
 * it reads the database instead. Either way it merges in getMediaList and writes the result back
 * with addLocalSong, and the counter is raised at the end of every call, so only the first call
 * scans the disk.
 */
package com.ixbetia.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.ixbetia.config.LocalPathConfig;
import com.ixbetia.db.DbHelper;
import com.ixbetia.model.Music;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 
 * 搜索SD卡下载目录下的文件
 */
public class ScanDownFile {
	private static SharePersistent share;
	private static List<Music> arrList = null;
	private static List<Music> listDownList = null;// 存放下载在数据库中的数据

	/**
	 * 搜索 @param f 文件夹路径 @param key_search 搜索关键字 @return 文件路径list
	 */
	@Deprecated
	public static List<File> FindFile(File f, String key_search) {
		// Recurses into each subdirectory and keeps files whose names end in lowercase .mp3 and
		// whose size lies strictly between 2048000 and 8192000 bytes. A non-directory, or a
		// directory whose listFiles returns null, yields an empty list.
		List<File> mp3Files = new ArrayList<File>();
		if (f.isDirectory()) {
			File[] children = f.listFiles();
			if (children != null) {
				for (File child : children) {
					if (child.isDirectory()) {
						mp3Files.addAll(FindFile(child, key_search));
					} else if (child.getName().endsWith(".mp3")) {
						if (child.length() > 2048000
								&& child.length() < 8192000) {
							mp3Files.add(child);
						}
					}
				}
				return mp3Files;
			} else {
				return mp3Files;
			}
		} else {
			return mp3Files;
		}
	}

	/**
	 * 通过音乐文件路径获取音乐信息
	 * 
	 * @param filePath
	 *            音乐文件路径
	 * @return
	 */
	public static Music getMusicInfo(String filePath) {
		File musicFile = new File(filePath);
		return getMusicInfo(musicFile);
	}

	/**
	 * 通过音乐文件对象获取音乐信息
	 * 
	 * @param musicFile
	 * @return
	 */
	public static Music getMusicInfo(File musicFile) {
		Music song = new Music();
		String str = musicFile.getPath();
		// Drops a leading /mnt, so /mnt/sdcard/a.mp3 is stored as /sdcard/a.mp3; the parent
		// directory gets the same treatment below and is stored as the image path.
		if (str.startsWith("/mnt")) {
			str = str.substring(4);
		}
		song.setPath(str);
		// The name starts as the file name minus its last four characters, so song.mp3 becomes
		// song, and it stays that way if no tag is found.
		song.setName(musicFile.getName().substring(0,
				musicFile.getName().length() - 4));
		str = musicFile.getParent();
		if (str.startsWith("/mnt")) {
			str = str.substring(4);
		}
		song.setImg(str);
		RandomAccessFile randomAccessFile;
		try {
			randomAccessFile = new RandomAccessFile(musicFile, "r");
			byte[] buffer = new byte[128];
			// Reads the 128-byte ID3v1 block at the end of the file. For a file shorter than 128
			// bytes the seek position is negative and seek throws; the IOException is caught, and
			// the song keeps only its path, file name and image path.
			randomAccessFile.seek(randomAccessFile.length() - 128);
			randomAccessFile.read(buffer);
			if (buffer.length == 128) {
				// ID3v1 layout: a TAG marker, then 30-byte title, artist and album fields at
				// offsets 3, 33 and 63, each trimmed of padding.
				String tag = new String(buffer, 0, 3);
				if (tag.equalsIgnoreCase("TAG")) {
					String songName = new String(buffer, 3, 30, "UTF-8")
							.trim();
					String artist = new String(buffer, 33, 30, "UTF-8").trim();
					String album = new String(buffer, 63, 30, "UTF-8").trim();
					byte strB[] = songName.getBytes("UTF-8");
					String stNamer = new String(strB, "UTF-8");
					// a blank title in the tag keeps the file's name
					if (stNamer.length() > 0)
						song.setName(stNamer);

					strB = artist.getBytes("UTF-8");
					String strArtist = new String(strB, "UTF-8");
					if (strArtist == null || "".equals(strArtist.trim())) {
						strArtist = "";
					}
					// Artist and album are upper-cased in the default locale, and an empty field
					// stores an empty string rather than leaving the value unset.
					song.setAuthor(strArtist.trim().toUpperCase(Locale.getDefault()));

					strB = album.getBytes("UTF-8");
					String stralbum = new String(strB, "UTF-8");
					if (stralbum == null || "".equals(stralbum.trim())) {
						stralbum = "";
					}
					song.setAlbum(stralbum.toUpperCase(Locale.getDefault()));
				}
			}
			randomAccessFile.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Read failures are only logged, so the caller still receives the song with its
		// file-derived fields.
		return song;
	}

	/**
	 * 从本地获取Music信息列表【该函数目前是获取多媒体+本地LSONG目录下所有的MP3文件】
	 * 
	 * @param c
	 * @return
	 */
	public static List<Music> getMusicData(Context c) {
		// Each getMediaList call below runs a fresh media-store query rather than reusing an
		// earlier result.
		List<Music> musics = new ArrayList<Music>();
		DbHelper db = new DbHelper(c);
		share = SharePersistent.getInstance();
		// 读取启动次数，0 表示首次安装
		int count = share.getInt(c, "first_install", 0);
		// Zero means no earlier call has stored the counter, so this run scans the LSONG
		// directory; any other value reads the saved download list instead.
		if (count == 0) {
			arrList = new ArrayList<Music>();
			// TAG_LSONG文件下
			File file = new File(LocalPathConfig.LOCALPATH_LSONG);
			if (file.exists()) {// 如果TAG_LSONG目录存在
				List<File> files = FindFile(file, Environment
						.getExternalStorageDirectory().getAbsolutePath());
				for (int i = 0; i < files.size(); i++) {
					Music music = getMusicInfo(files.get(i));
					// 文件名形如 编号@歌曲名，只保留@后的歌曲名
					if (music.getName().contains("@")) {
						String[] strings = music.getName().split("@");
						music.setName(strings[1]);// 处理歌曲名字
					}
					// Inserting at index 0 reverses the scan order. When both sources are
					// non-empty, the media songs are then inserted at index 1, so scanned a, b and
					// media m1, m2 end up as [b, m1, m2, a].
					musics.add(0, music);
				}
				// 如果TAG_LSONG文件下有MP3文件并且getMediaList(c)多媒体存在MP3文件
				if (files.size() != 0 && getMediaList(c).size() != 0) {
					// TAG_LSONG文件下有MP3文件
					musics.addAll(1, getMediaList(c));
				} else {
					// 存放多媒体信息进musics
					musics.addAll(0, getMediaList(c));
				}
				// 把数据缓存到数据库中
				db.addLocalSong(musics, 0);
			} else {
				// 通过多媒体获取Music列表
				if (getMediaList(c).size() != 0) {
					musics.addAll(getMediaList(c));
				}
				// 将多媒体数据缓存到数据库中
				db.addLocalSong(musics, 0);
			}
			Log.i("获取存放在数据中的数据0", "!!!!!!!!!!!! " + musics.size());
		} else {
			// 从数据库取出下载列表
			listDownList = db.getDownList();
			if (musics.size() != 0) {
				musics.clear();
			}
			// With both sources present, the media songs go in at index 1, after the first saved
			// song: saved [d1, d2] and media [m1] give [d1, m1, d2]. With both empty the list
			// stays empty and is still written.
			if (listDownList.size() != 0 && getMediaList(c).size() != 0) {
				// 下载列表和多媒体都有音乐文件
				musics.addAll(0, listDownList);// 存放在数据库中的数据
				musics.addAll(1, getMediaList(c));// 存放在多媒体中
			} else if (listDownList.size() == 0 && getMediaList(c).size() != 0) {
				// 下载列表无音乐文件并且多媒体有
				musics.addAll(0, getMediaList(c));// 存放在多媒体中
			} else if (listDownList.size() != 0 && getMediaList(c).size() == 0) {
				// 下载列表有音乐文件并且多媒体无音乐文件
				musics.addAll(0, listDownList);// 存放在数据库中的数据
			}
			Log.i("获取存放在数据中的数据", "!!!!!!!!!!!! " + musics.size());
			// 把数据缓存到数据库中
			db.addLocalSong(musics, 0);
		}
		// The counter is raised on every call, the first run included, so every later call takes
		// the database branch.
		share.putInt(c, "first_install", count + 1);
		return musics;
	}

	/**
	 * 【该函数目前是获取多媒体所有的MP3文件】
	 * 
	 * @param c
	 * @return
	 */
	public static ArrayList<Music> getMediaList(Context c) {
		ArrayList<Music> arrayList = new ArrayList<>();
		ContentResolver cr = c.getContentResolver();
		// Rows come sorted by the media store's title key. A null or empty cursor gives an empty
		// list, and the cursor is closed on both paths.
		Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				null, null, null, MediaStore.Audio.Media.TITLE_KEY);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				String singer = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
				int time = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
				String name = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
				String url = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				Log.d("获取媒体库文件的路径", "url = " + url);
				// 跳过本应用目录下的文件
				if (!url.contains("IxbeTia")) {
					// The image path is the folder part of the file path, so /storage/music/a.mp3
					// gives /storage/music; a path with no slash is kept whole. Only paths ending
					// in .mp3 or .MP3 become entries.
					String img = url.substring(0, url.lastIndexOf("/") == -1 ? url
							.length() : url.lastIndexOf("/"));
					String album = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
					if (url.endsWith(".mp3") || url.endsWith(".MP3")) {
						Music music = new Music();
						music.setId(id);
						music.setAlbum(album);
						music.setAuthor(singer);
						music.setName(name);
						music.setPath(url);
						music.setDuration(time);
						music.setImg(img);
						arrayList.add(music);
					}
				}
				cursor.moveToNext();
			}
			cursor.close();
			return arrayList;
		}
		if (cursor != null) {
			cursor.close();
		}
		return arrayList;
	}

	public static void deleteMusic(Context context, Music music) {
		// Removes the media-store row whose _id matches the song's id; the selection is built by
		// appending the numeric id to the column name.
		ContentResolver cr = context.getContentResolver();
		cr.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				"_id=" + music.getId(), null);
	}
}
