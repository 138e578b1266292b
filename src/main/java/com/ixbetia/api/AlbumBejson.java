/*
 * Builds an Album from one JSON object, copying fifteen known keys when present: three counts are
 * read as ints and the rest as strings. A null object yields an Album with no field set by this
 * method.
 */
package com.ixbetia.api;

import com.ixbetia.model.Album;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumBejson extends AbstractBeJson<Album>{
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	/**
	 * Server names map to differently named setters: photo to setImg, datetime to setLoadtime,
	 * albumcategory to setType, information to setalbumdetail and allfavorites to setColcount.
	 */
	private static final String KEY_IMG = "photo";
    private static final String KEY_SINGER = "singer";
    private static final String KEY_SINGERID = "singerid";
    private static final String KEY_TYPE = "albumcategory";
    private static final String KEY_LOADTIME = "datetime";
    private static final String KEY_RECCOUNT = "allrecommend";
    private static final String KEY_COLCOUNT = "allfavorites";
    private static final String KEY_INTRODUCE = "intro";
    private static final String KEY_CLICKCOUNT = "allclick";
    private static final String KEY_CHALBUMNAME = "chalbumname";
    private static final String KEY_CHSINGERNAME = "chsingername";
    private static final String KEY_CHSONGNAME = "chsongname";
    private static final String KEY_ALBUMDETAIL = "information";
	@Override
	public Album bejson(JSONObject data) {
		Album album = new Album();
		if(data != null){
			try {
				if(data.has(KEY_ID)){
					album.setId(data.getString(KEY_ID));
				}
				if(data.has(KEY_NAME)){
					album.setName(data.getString(KEY_NAME));
				}
				if(data.has(KEY_SINGERID)){
					album.setSingerid(data.getString(KEY_SINGERID));
				}
				if(data.has(KEY_SINGER)){
					album.setSinger(data.getString(KEY_SINGER));
				}
				if(data.has(KEY_IMG)){
					album.setImg(data.getString(KEY_IMG));
				}
				if(data.has(KEY_LOADTIME)){
					album.setLoadtime(data.getString(KEY_LOADTIME));
				}
				if(data.has(KEY_RECCOUNT)){
					// getInt throws JSONException when the value can't be read as a number, and
					// that ends all later reads.
					album.setReccount(data.getInt(KEY_RECCOUNT));
				}
				if(data.has(KEY_COLCOUNT)){
					album.setColcount(data.getInt(KEY_COLCOUNT));
				}
				if(data.has(KEY_TYPE)){
					album.setType(data.getString(KEY_TYPE));
				}
				if(data.has(KEY_INTRODUCE)){
					album.setIntroduce(data.getString(KEY_INTRODUCE));
				}
				if(data.has(KEY_CHALBUMNAME)){
					album.setChalbumname(data.getString(KEY_CHALBUMNAME));
				}
				if(data.has(KEY_CHSINGERNAME)){
					album.setChsingername(data.getString(KEY_CHSINGERNAME));
				}
				if(data.has(KEY_CHSONGNAME)){
					album.setChsongname(data.getString(KEY_CHSONGNAME));
				}
				if(data.has(KEY_ALBUMDETAIL)){
					album.setalbumdetail(data.getString(KEY_ALBUMDETAIL));
				}
				// Read last, so it stays unset if any earlier key fails. For example, allfavorites
				// holding the text abc stops parsing before type, intro, the ch names, the detail
				// and this count.
				if(data.has(KEY_CLICKCOUNT)){
					album.setClickcount(data.getInt(KEY_CLICKCOUNT));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return album;
	}

}
