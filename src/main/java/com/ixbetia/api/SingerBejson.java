/*
 * Builds a Singer from one JSON object, copying seventeen known keys when present: five counts as
 * ints and the rest as strings. A null object yields a Singer with no field set by this method.
 */
package com.ixbetia.api;

import com.ixbetia.model.Singer;

import org.json.JSONObject;

public class SingerBejson extends AbstractBeJson<Singer> {
	private static final String KEY_ID = "id";
	private static final String KEY_NEME = "name";
	private static final String KEY_IMG = "photourl";
	private static final String KEY_NATION = "nation";
	private static final String KEY_TYPE = "celebritytype";
	private static final String KEY_AREA = "area";
	private static final String KEY_RECCOUNT = "reccount";
	/**
	 * clickallcnt feeds setColcount, celebritytype setType, photourl setImg and sinformation
	 * setDetail.
	 */
	private static final String KEY_COLCOUNT = "clickallcnt";
	private static final String KEY_ALBUMS_COUNT = "albums_count";
	private static final String KEY_SONGS_COUNT = "songs_count";
	private static final String KEY_FANCOUNT = "fancount";
	private static final String KEY_CHALBUMNAME = "chalbumname";
	private static final String KEY_CHSINGERNAME = "chsingername";
	private static final String KEY_CHSONGNAME = "chsongname";
	private static final String KEY_DETAIL = "sinformation";
	private static final String KEY_SEX = "sex";
    private static final String KEY_INPUTTIME = "inputtime";
	@Override
	public Singer bejson(JSONObject data) {
		Singer singer = new Singer();
		if(data != null){
			try {
				// Each key is checked with has first, so a missing key leaves its field as the
				// Singer constructor set it.
				if(data.has(KEY_ID)){
					singer.setId(data.getString(KEY_ID));
				}
				if(data.has(KEY_NEME)){
					singer.setName(data.getString(KEY_NEME));
				}
				if(data.has(KEY_IMG)){
					singer.setImg(data.getString(KEY_IMG));
				}
				if(data.has(KEY_NATION)){
					singer.setNation(data.getString(KEY_NATION));
				}
				if(data.has(KEY_TYPE)){
					singer.setType(data.getString(KEY_TYPE));
				}
				if(data.has(KEY_AREA)){
					singer.setArea(data.getString(KEY_AREA));
				}
				// Counts are read in this order rather than declaration order, and that order
				// decides what survives a failure. For example, fancount holding n/a sets id
				// through albums_count but leaves reccount, colcount, the ch names, detail, sex
				// and inputtime unset.
				if(data.has(KEY_SONGS_COUNT)){
					singer.setSongs_count(data.getInt(KEY_SONGS_COUNT));
				}
				if(data.has(KEY_ALBUMS_COUNT)){
					singer.setAlbums_count(data.getInt(KEY_ALBUMS_COUNT));
				}
				if(data.has(KEY_FANCOUNT)){
					singer.setFanccount(data.getInt(KEY_FANCOUNT));
				}
				if(data.has(KEY_RECCOUNT)){
					singer.setReccount(data.getInt(KEY_RECCOUNT));
				}
				if(data.has(KEY_COLCOUNT)){
					singer.setColcount(data.getInt(KEY_COLCOUNT));
				}
				if(data.has(KEY_CHALBUMNAME)){
					singer.setChalbumname(data.getString(KEY_CHALBUMNAME));
				}
				if(data.has(KEY_CHSINGERNAME)){
					singer.setChsingername(data.getString(KEY_CHSINGERNAME));
				}
				if(data.has(KEY_CHSONGNAME)){
					singer.setChsongname(data.getString(KEY_CHSONGNAME));
				}
				if(data.has(KEY_DETAIL)){
					singer.setDetail(data.getString(KEY_DETAIL));
				}
				if(data.has(KEY_SEX)){
					singer.setSex(data.getString(KEY_SEX));
				}
				if(data.has(KEY_INPUTTIME)){
					singer.setInputtime(data.getString(KEY_INPUTTIME));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return singer;
	}

}
