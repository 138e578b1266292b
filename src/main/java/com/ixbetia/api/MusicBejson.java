/*
 * Builds a Music from one JSON object, copying thirteen known keys when present: id is read as an
 * int and every other key as a string.
 */
package com.ixbetia.api;

import com.ixbetia.model.Music;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicBejson extends AbstractBeJson<Music> {

	private static final String KEY_ID = "id";
	private static final String KEY_NEME = "name";
    private static final String KEY_ALBUM = "albumname";
    /**
     * songer feeds setAuthor, author feeds setAuthorName and singerid feeds setAuthorId, so each
     * of the three author setters takes a different key.
     */
    private static final String KEY_AUTHOR = "songer";
    private static final String KEY_COMPOSER = "composer";
    private static final String KEY_IMG = "photourl";
    private static final String KEY_PATH = "url";
    private static final String KEY_LYRIC = "lrc";
    private static final String KEY_CHALBUMNAME = "chalbumname";
    private static final String KEY_CHSINGERNAME = "chsingername";
    private static final String KEY_CHSONGNAME = "chsongname";
    private static final String KEY_AUTHORNAME = "author";
    private static final String KEY_AUTHORID= "singerid";
	@Override
	public Music bejson(JSONObject data) {
		Music music = new Music();
		// data must not be null, because only JSONException is caught.
		try {
			// id is read first with getInt. If it is not numeric, the JSONException skips every
			// other key and a Music with no field set by this method is returned.
			if(data.has(KEY_ID)){
				music.setId(data.getInt(KEY_ID));
			}
			if(data.has(KEY_NEME)){
				music.setName(data.getString(KEY_NEME));
			}
			if(data.has(KEY_AUTHORID)){
				music.setAuthorId(data.getString(KEY_AUTHORID));
			}
			if(data.has(KEY_AUTHOR)){
				music.setAuthor(data.getString(KEY_AUTHOR));
			}
			if(data.has(KEY_ALBUM)){
				music.setAlbum(data.getString(KEY_ALBUM));
			}
			if(data.has(KEY_IMG)){
				music.setImg(data.getString(KEY_IMG));
			}
			if(data.has(KEY_PATH)){
				music.setPath(data.getString(KEY_PATH));
			}
			if(data.has(KEY_CHALBUMNAME)){
				music.setChalbumname(data.getString(KEY_CHALBUMNAME));
			}
			if(data.has(KEY_CHSINGERNAME)){
				music.setChsingername(data.getString(KEY_CHSINGERNAME));
			}
			if(data.has(KEY_CHSONGNAME)){
				music.setChsongname(data.getString(KEY_CHSONGNAME));
			}
			if(data.has(KEY_LYRIC)){
				music.setLyric(data.getString(KEY_LYRIC));
			}
			if(data.has(KEY_COMPOSER)){
				music.setComposer(data.getString(KEY_COMPOSER));
			}
			if(data.has(KEY_AUTHORNAME)){
				music.setAuthorName(data.getString(KEY_AUTHORNAME));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return music;
	}

}
