/*
 * Builds a VideoList from one JSON object by copying twenty-two keys, each read as a string, into
 * matching setters when present. Nothing is converted: click and comment counts, lengths and all
 * times stay text for the caller to interpret.
 */
package com.ixbetia.api;

import com.ixbetia.model.VideoList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListBejson extends AbstractBeJson<VideoList>{
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_COUNT = "clickcount";
	private static final String KEY_LANGUAGE = "language";
	private static final String KEY_TIME = "datetime";
	private static final String KEY_IMG = "photourl";
	private static final String KEY_URL = "url";
    private static final String KEY_AUTHOR = "author";
    /**
     * st feeds setStarttime while start feeds setStart; these are separate keys and separate
     * fields.
     */
    private static final String STARTTIME = "st";
    private static final String ENDTIME = "endtime";
    /**
     * systemtime feeds setServiceTime and playtime feeds setCurrentTimeString, so both times
     * arrive as unparsed text.
     */
    private static final String SERVICE_TIME = "systemtime";
    private static final String CURRENT_TIME = "playtime";
    private static final String WEEK = "week";
    private static final String LENGTH = "length";
    private static final String COMMENTCOUNT = "commentcount";
    private static final String PLAYBACKFILENAME = "playbackfilename";
    private static final String TRAILERFILENAME = "trailerfilename";
    private static final String STATE = "state";
    private static final String STATEIMG = "stateimg";
    private static final String KEY_START = "start";
    private static final String KEY_PARTURL = "partyurl";
    private static final String KEY_ISPAY = "ispay";
    private static final String KEY_CHNAME = "chname";
	@Override
	public VideoList bejson(JSONObject data) {
		VideoList mv = new VideoList();
		// data must not be null, because only JSONException is caught.
		try {
			if(data.has(KEY_ID)){
				mv.setId(data.getString(KEY_ID));
			}
			// Keys are read in this order rather than declaration order, and a JSONException stops
			// the method. For example, a failure at week leaves length, commentcount, both file
			// names, stateimg, state, playtime, systemtime, chname and ispay unset.
			if(data.has(KEY_TIME)){
				mv.setDatetime(data.getString(KEY_TIME));
			}
			if(data.has(KEY_LANGUAGE)){
				mv.setLanguage(data.getString(KEY_LANGUAGE));
			}
			if(data.has(KEY_COUNT)){
				// clickcount is kept as a string here, unlike the int counts that other parsers in
				// this package read.
				mv.setClickcount(data.getString(KEY_COUNT));
			}
			if(data.has(KEY_IMG)){
				mv.setImg(data.getString(KEY_IMG));
			}
			if(data.has(KEY_URL)){
				mv.setUrl(data.getString(KEY_URL));
			}
			if(data.has(KEY_NAME)){
				mv.setName(data.getString(KEY_NAME));
			}
			if(data.has(KEY_AUTHOR)){
				mv.setAuthor(data.getString(KEY_AUTHOR));
			}
			if(data.has(ENDTIME)){
				mv.setEndtime(data.getString(ENDTIME));
			}
			if(data.has(STARTTIME)){
				mv.setStarttime(data.getString(STARTTIME));
			}
			if(data.has(KEY_START)){
				mv.setStart(data.getString(KEY_START));
			}
			if(data.has(WEEK)){
				mv.setWeek(data.getString(WEEK));
			}
			if(data.has(LENGTH)){
				mv.setLength(data.getString(LENGTH));
			}
			if(data.has(COMMENTCOUNT)){
				mv.setCommentcount(data.getString(COMMENTCOUNT));
			}
			if(data.has(PLAYBACKFILENAME)){
				mv.setPlaybackfilename(data.getString(PLAYBACKFILENAME));
			}
			if(data.has(TRAILERFILENAME)){
				mv.setTrailerfilename(data.getString(TRAILERFILENAME));
			}
			if(data.has(STATEIMG)){
				mv.setStateimg(data.getString(STATEIMG));
			}
			if(data.has(STATE)){
				mv.setState(data.getString(STATE));
			}
			if(data.has(CURRENT_TIME)){
				mv.setCurrentTimeString(data.getString(CURRENT_TIME));
			}
			if(data.has(SERVICE_TIME)){
				mv.setServiceTime(data.getString(SERVICE_TIME));
			}
			if(data.has(KEY_CHNAME)){
				mv.setChname(data.getString(KEY_CHNAME));
			}
			if(data.has(KEY_ISPAY)){
				mv.setIspay(data.getString(KEY_ISPAY));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mv;
	}

}
