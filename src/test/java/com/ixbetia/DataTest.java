/*
 * Checks the model parsers against literal JSON and the DbHelper tables against songs built in
 * memory. Parsed models are flattened into space-joined strings and stored rows into pipe-joined
 * strings, so one assertEquals compares every field and its order at once. The database tests
 * build their songs with song(), whose fields all derive from id and name. They compare list
 * contents before and after each add and remove.
 */
package com.ixbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixbetia.api.BeJsonBuilder;
import com.ixbetia.db.DbHelper;
import com.ixbetia.model.Ad;
import com.ixbetia.model.Album;
import com.ixbetia.model.LoginInfo;
import com.ixbetia.model.Music;
import com.ixbetia.model.Singer;
import com.ixbetia.model.VideoList;
import com.ixbetia.util.ApiUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The JSON parsers that turn server answers into models, and the local song tables (DbHelper). */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

	@Test
	public void parsersFillTheModelsFromServerJson() throws Exception {
		// Id 7 is a JSON number and id "8" is a string. Both print the same way, so the parser
		// accepts either form.
		List<Music> songs = BeJsonBuilder.builder(Music.class).bejsonArray(new JSONArray("[{\"id\":7,"
				+ "\"name\":\"Song 07\",\"singerid\":\"3\",\"songer\":\"Batu\",\"albumname\":\"Blue Sky\","
				+ "\"photourl\":\"http://h.example/7.jpg\",\"url\":\"http://h.example/7.mp3\","
				+ "\"lrc\":\"http://h.example/7.lrc\",\"chsongname\":\"ᠳᠠᠭᠤ\"},"
				+ "{\"id\":\"8\",\"name\":\"Song 08\",\"url\":\"http://h.example/8.mp3\"}]"));
		// The fields follow music()'s order: id, name, singer id, singer, album, cover, path,
		// lyric, then chsongname. The url key lands in the path and photourl in the cover.
		assertEquals("7 Song 07 3 Batu Blue Sky http://h.example/7.jpg http://h.example/7.mp3 "
				+ "http://h.example/7.lrc ᠳᠠᠭᠤ", music(songs.get(0)));
		// a missing key leaves its field unset, the others are still read
		assertEquals("8 Song 08 null null null null http://h.example/8.mp3 null null", music(songs.get(1)));

		Singer singer = BeJsonBuilder.builder(Singer.class).bejson(new JSONObject("{\"id\":\"3\","
				+ "\"name\":\"Batu\",\"photourl\":\"p.jpg\",\"celebritytype\":\"Singer\",\"songs_count\":7,"
				+ "\"albums_count\":1,\"reccount\":2,\"clickallcnt\":5,\"sinformation\":\"About Batu\"}"));
		// The JSON keys differ from the getter names: photourl feeds getImg, celebritytype feeds
		// getType, clickallcnt feeds getColcount and sinformation feeds getDetail.
		assertEquals("3 Batu p.jpg Singer 7 1 2 5 About Batu", singer.getId() + " " + singer.getName() + " "
				+ singer.getImg() + " " + singer.getType() + " " + singer.getSongs_count() + " "
				+ singer.getAlbums_count() + " " + singer.getReccount() + " " + singer.getColcount() + " "
				+ singer.getDetail());

		Album album = BeJsonBuilder.builder(Album.class).bejson(new JSONObject("{\"id\":\"2\","
				+ "\"name\":\"Blue Sky\",\"singerid\":\"3\",\"singer\":\"Batu\",\"photo\":\"a.jpg\","
				+ "\"allrecommend\":1,\"allfavorites\":2,\"allclick\":3,\"albumcategory\":\"Folk\","
				+ "\"intro\":\"Songs of the sky\"}"));
		// The album keys map by position: photo goes to getImg, allrecommend (1) to getReccount,
		// allfavorites (2) to getColcount, allclick (3) to getClickcount, albumcategory to getType
		// and intro to getIntroduce.
		assertEquals("2 Blue Sky 3 Batu a.jpg 1 2 3 Folk Songs of the sky", album.getId() + " "
				+ album.getName() + " " + album.getSingerid() + " " + album.getSinger() + " " + album.getImg()
				+ " " + album.getReccount() + " " + album.getColcount() + " " + album.getClickcount() + " "
				+ album.getType() + " " + album.getIntroduce());

		VideoList video = BeJsonBuilder.builder(VideoList.class).bejson(new JSONObject("{\"id\":\"5\","
				+ "\"name\":\"Concert\",\"author\":\"Nomin\",\"photourl\":\"v.jpg\",\"url\":\"v.mp4\","
				+ "\"clickcount\":\"3\",\"ispay\":\"1\"}"));
		// clickcount and ispay arrive as JSON strings and print unchanged.
		assertEquals("5 Concert Nomin v.jpg v.mp4 3 1", video.getId() + " " + video.getName() + " "
				+ video.getAuthor() + " " + video.getImg() + " " + video.getUrl() + " " + video.getClickcount()
				+ " " + video.getIspay());

		Ad ad = BeJsonBuilder.builder(Ad.class).bejson(new JSONObject("{\"id\":\"1\",\"title\":\"Visit\","
				+ "\"imgpath\":\"ad.jpg\",\"linktype\":\"1\",\"forurl\":\"http://h.example/\","
				+ "\"showposition\":\"2\",\"singerid\":\"3\",\"singername\":\"Batu\"}"));
		// imgpath feeds getImg, linktype getLinkType, forurl getUrl and showposition getPosition.
		assertEquals("1 Visit ad.jpg 1 http://h.example/ 2 3 Batu", ad.getId() + " " + ad.getTitle() + " "
				+ ad.getImg() + " " + ad.getLinkType() + " " + ad.getUrl() + " " + ad.getPosition() + " "
				+ ad.getSingerid() + " " + ad.getSingername());

		// the login reply: the user id is the value sent, not the key's name
		LoginInfo login = ApiUtils.getLoginReturnMsg(new JSONObject(
				"{\"state\":\"1\",\"data\":{\"LoginState\":\"1\",\"UserId\":\"1002\"}}"));
		// The id is read from data.UserId, nested under the reply's data object.
		assertEquals("1002", login.getUserId());
		// With state 0 and no data object, getLoginReturnMsg still returns an object; only its
		// user id is null.
		assertNull(ApiUtils.getLoginReturnMsg(new JSONObject("{\"state\":\"0\"}")).getUserId());
	}

	@Test
	public void playListHistoryAndDownloadsKeepOneRowPerSong() {
		// Robolectric gives each test a fresh application, so every table starts empty here.
		DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());

		// Sid 2 is added before sid 1, yet the read lists sid 1 first, so the read order is not
		// the insertion order.
		db.addPlayList(Arrays.asList(song(2, "B"), song(1, "A")));
		db.addPlayList(song(2, "B2")); // the same sid replaces the row
		// The row for sid 2 keeps its place, and every field now comes from the second add ("B2",
		// "Singer B2" and so on).
		assertEquals(rows(song(1, "A"), song(2, "B2")), rows(db.getPlayList()));
		db.removePlayList(1);
		assertEquals(rows(song(2, "B2")), rows(db.getPlayList()));
		db.removeAllPlayList();
		assertEquals(rows(), rows(db.getPlayList()));

		db.addHistoryList(song(5, "E"));
		db.addHistoryList(song(4, "D"));
		// Adding sid 5 again replaces its row instead of adding a second one, and the list still
		// reads 4 before 5.
		db.addHistoryList(song(5, "E2"));
		assertEquals(rows(song(4, "D"), song(5, "E2")), rows(db.getHistoryList()));
		db.removeHistoryMusic(4);
		assertEquals(rows(song(5, "E2")), rows(db.getHistoryList()));
		db.removeAllHistoryList();
		assertEquals(rows(), rows(db.getHistoryList()));

		db.addDownMusic(song(3, "C"));
		db.addDownMusic(song(9, "Z"));
		// The download table follows the same rule: a repeated sid 3 leaves one row carrying the
		// latest fields.
		db.addDownMusic(song(3, "C2"));
		assertEquals(rows(song(3, "C2"), song(9, "Z")), rows(db.getDownList()));
		db.removeDownMusic(3);
		assertEquals(rows(song(9, "Z")), rows(db.getDownList()));
	}

	@Test
	public void localAndCollectedSongs() {
		DbHelper db = new DbHelper(RuntimeEnvironment.getApplication());

		// local songs: upsert by sid; a song without a sid (0) is removed by its path
		Music scanned = song(0, "Z");
		// Song 0 has no sid. Added with FLAG_LOCAL_SONG it is still stored, and it reads back
		// after sid 1 with every field intact.
		db.addLocalSong(Arrays.asList(song(1, "A"), scanned), DbHelper.FLAG_LOCAL_SONG);
		db.addLocalSong(Arrays.asList(song(1, "A2")), DbHelper.FLAG_LOCAL_SONG);
		assertEquals(rows(song(1, "A2"), scanned), rows(db.getLocalList()));
		// Its path is /sdcard/IxbeTia/Song/Z.mp3, built by song(); that path is what identifies
		// the row.
		db.removeLocalList(scanned);
		assertEquals(rows(song(1, "A2")), rows(db.getLocalList()));
		db.removeLocalList(song(1, "A2"));
		assertEquals(rows(), rows(db.getLocalList()));

		// collected songs are kept per phone, once per song name
		assertEquals(0, db.addCollectSong(song(1, "A"), "13800000001"));
		assertEquals(-1, db.addCollectSong(song(1, "A"), "13800000001"));
		assertEquals(0, db.addCollectSong(song(1, "A"), "13800000002"));
		assertEquals(0, db.addCollectSong(song(2, "B"), "13800000001"));
		assertEquals(rows(song(1, "A"), song(2, "B")), rows(db.getCollectMusic("13800000001")));
		// Removal is scoped to one phone: the second phone's copy of A stays.
		db.removeCollectSong(song(1, "A"), "13800000001");
		assertEquals(rows(song(2, "B")), rows(db.getCollectMusic("13800000001")));
		assertEquals(rows(song(1, "A")), rows(db.getCollectMusic("13800000002")));
	}

	/**
	 * Every stored field derives from id and name, so a replaced row shows up in any column. For
	 * example, song(2, "B2") has author "Singer B2", path /sdcard/IxbeTia/Song/B2.mp3 and authorId
	 * "s2".
	 */
	private static Music song(int id, String name) {
		Music m = new Music();
		m.setId(id);
		m.setName(name);
		m.setAuthor("Singer " + name);
		m.setAlbum("Album " + name);
		m.setImg("http://h.example/" + name + ".jpg");
		m.setPath("/sdcard/IxbeTia/Song/" + name + ".mp3");
		m.setLyric("http://h.example/" + name + ".lrc");
		m.setAuthorId("s" + id);
		return m;
	}

	/** Every stored field of each song, in list order. */
	private static List<String> rows(List<Music> list) {
		List<String> out = new ArrayList<String>();
		for (Music m : list) {
			// Pipe-joined, so a null field shows as the word null and any field in the wrong
			// column breaks the comparison.
			out.add(m.getId() + "|" + m.getName() + "|" + m.getAuthor() + "|" + m.getAlbum() + "|" + m.getImg()
					+ "|" + m.getPath() + "|" + m.getLyric() + "|" + m.getAuthorId());
		}
		return out;
	}

	private static List<String> rows(Music... songs) {
		// Calling rows() with no arguments gives the empty list that the clearing steps expect.
		return rows(Arrays.asList(songs));
	}

	private static String music(Music m) {
		// Space-joined in the order the parser test expects. A field the JSON lacked prints as
		// null.
		return m.getId() + " " + m.getName() + " " + m.getAuthorId() + " " + m.getAuthor() + " " + m.getAlbum()
				+ " " + m.getImg() + " " + m.getPath() + " " + m.getLyric() + " " + m.getChsongname();
	}
}
