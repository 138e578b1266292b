/*
 * Fills and opens the OnekeyShare panel for a song, a music video, a singer, an album or the app
 * itself. One lazily created instance is handed out by getInstance. Each share method starts from
 * getShare, which sets the notification icon and app name, the site name and address, and
 * non-silent mode. The method then sets title, text, image and link from the item and calls show.
 */
package com.ixbetia.util;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.ixbetia.R;
import com.ixbetia.model.Album;
import com.ixbetia.model.Music;
import com.ixbetia.model.Singer;
import com.ixbetia.model.VideoList;

public class ShareManager {
	private static ShareManager instance = null;

	private String urlString = "http://mobi.musicapp.example/MoAppShare/mongol/index.html";

	private ShareManager() {
	};

	/**
	 * 获取单例对象
	 */
	public static ShareManager getInstance() {
		if (instance == null) {
			instance = new ShareManager();
		}
		return instance;
	}

	/**
	 * 分享音乐
	 * 
	 * @param music
	 */
	public void shareMuisc(Music music, Context context) {
		// A null or blank name, author or image falls back to a fixed default. The song's path is
		// attached as the music URL, and the link page is keyed by the song's id.
		OnekeyShare oks = getShare(context);
		// title标题
		if (music.getName() != null && !music.getName().trim().equals("")) {
			oks.setTitle(music.getName());
		} else {
			oks.setTitle("MusicApp");
		}
		// text 歌手
		if (music.getAuthor() != null && !music.getAuthor().trim().equals("")) {
			oks.setText(music.getAuthor());
		} else {
			oks.setText("音乐应用");
		}
		// photo图片
		if (music.getImg() != null && !music.getImg().trim().equals("")) {
			oks.setImageUrl(music.getImg());
		} else {
			oks.setImageUrl("http://www.musicapp.example/images/Celebrity/face.jpg");
		}

		// URL网址 点击链接
		oks.setMusicUrl(music.getPath());
		oks.setUrl("http://mongol.musicapp.example/web/mongol/songPlay.aspx?id="
				+ music.getId());
		oks.show(context);
	}

	/**
	 * 分享视频
	 * 
	 * @param video
	 */
	public void shareMv(VideoList video, Context context) {
		// Title and image use the same fallbacks as a song, and the text is left empty. The
		// video's own URL is attached as the video, and the link page uses its id.
		OnekeyShare oks = getShare(context);
		// title标题、chName中文名称
		if (video.getChname() != null && !video.getChname().trim().equals("")) {
			oks.setTitle(video.getChname());
		} else {
			oks.setTitle("MusicApp");
		}
		oks.setText("");
		// photo图片
		if (video.getPhotourl() != null
				&& !video.getPhotourl().trim().equals("")) {
			oks.setImageUrl(video.getPhotourl());
		} else {
			oks.setImageUrl("http://www.musicapp.example/images/Celebrity/face.jpg");
		}

		// URL网址 点击链接
		oks.setVideoUrl(video.getUrl());
		oks.setUrl("http://mongol.musicapp.example/Web/mongol/mvPlay.aspx?id="
				+ video.getId());
		oks.show(context);
	}

	/**
	 * 分享视频--Online
	 * 
	 * @param video
	 */
	public void shareOnlineMv(VideoList video, Context context) {
		// Only a null name falls back to the default title, so an empty name is used as is. The
		// text is the app name, and the image and link are fixed rather than taken from the video.
		OnekeyShare oks = getShare(context);
		// title标题
		if (video.getName() != null) {
			oks.setTitle(video.getName());
		} else {
			oks.setTitle("MusicApp");
		}
		oks.setText(context.getString(R.string.app_name));
		// photo图片
		oks.setImageUrl("http://appapi.musicapp.example/images/mo_launcher.png");
		// URL网址 点击链接
		oks.setUrl("http://tch.musicapp.example/mv/20160708/wap.aspx");
		oks.show(context);
	}

	/**
	 * 分享歌手
	 * 
	 * @param singer
	 * @param context
	 */
	public void shareSinger(Singer singer, Context context) {
		// No fallbacks here: the title is a fixed prefix joined to the name, so a null name shows
		// as the text null, and the image is passed through unchanged.
		OnekeyShare oks = getShare(context);
		oks.setTitle("歌手推荐：" + singer.getName());
		oks.setText("");
		oks.setImageUrl(singer.getImg());
		oks.setUrl("http://mongol.musicapp.example/Web/mongol/Singer_Detailed.aspx?id="
				+ singer.getId());
		oks.show(context);
	}

	/**
	 * 分享专辑
	 * 
	 * @param album
	 * @param context
	 */
	public void shareAlbum(Album album, Context context) {
		// The text is the album's singer, and the image and link come from the album, with the
		// link keyed by its id.
		OnekeyShare oks = getShare(context);
		oks.setTitle("专辑推荐：" + album.getName());
		oks.setText(album.getSinger());
		oks.setImageUrl(album.getImg());
		oks.setUrl("http://mongol.musicapp.example/Web/mongol/albums_detailed.aspx?id="
				+ album.getId());
		oks.show(context);
	}

	/**
	 * 分享APP
	 * 
	 * @param context
	 */
	public void shareApp(Context context) {
		OnekeyShare oks = getShare(context);
		oks.setTitle(context.getString(R.string.share_app_title));

		oks.setText(context.getString(R.string.share_app_desc));

		oks.setImageUrl("http://appapi.musicapp.example/images/mo_launcher.png");

		oks.setUrl("http://mobi.musicapp.example/Phone_Down.htm");
		oks.show(context);
	}

	private OnekeyShare getShare(Context context) {
		// A new object is built per call, so settings from one share never carry into the next.
		OnekeyShare oks = new OnekeyShare();
		// 通知栏的Notification信息 icon icon名称
		oks.setNotification(R.drawable.ic_launcher,
				context.getString(R.string.app_name));
		// site网站名称
		oks.setSite("musicapp");
		// siteUrl网站地址
		oks.setSiteUrl("http://www.musicapp.example/");
		// 非静默分享
		oks.setSilent(false);
		return oks;
	}

}
