/*
 * Builds an Ad from one JSON object by copying each of sixteen known keys, read as strings, into
 * its matching setter when the key is present. bejsonArray in the base class applies it to each
 * element of an array.
 */
package com.ixbetia.api;

import com.ixbetia.model.Ad;

import org.json.JSONException;
import org.json.JSONObject;

public class AdBejson extends AbstractBeJson<Ad>{
	/**
	 * Wire names differ from setter names in places: langtype feeds setLanguage, showposition
	 * setPosition, forurl setUrl and clickcount setCount.
	 */
	private final String KEY_ID = "id";
    private final String KEY_TITLE = "title";
    private final String KEY_LAN = "langtype";
    private final String KEY_APPTO = "appto";
    private final String KEY_IMG = "imgpath";
    private final String KEY_TYPE = "type";
    private final String KEY_SHOW = "showposition";
    private final String KEY_LINK = "linktype";
    private final String KEY_URL = "forurl";
    private final String KEY_TIME = "addtime";
    private final String KEY_ADMINID = "adminid";
    private final String KEY_CLICK = "clickcount";
    private final String KEY_ISSHOW = "isshow";
    private final String KEY_ORDER = "showorder";
    private final String KEY_SINGERID = "singerid";
    private final String KEY_SINGERNAME = "singername";
	
	@Override
	public Ad bejson(JSONObject data) {
		Ad ad = new Ad();
		// Only JSONException is caught, so data must not be null. A key that is absent leaves that
		// Ad field untouched.
		try {
			if(data.has(KEY_ID)){
				ad.setId(data.getString(KEY_ID));
			}
			if(data.has(KEY_TITLE)){
				ad.setTitle(data.getString(KEY_TITLE));
			}
			if(data.has(KEY_LAN)){
				ad.setLanguage(data.getString(KEY_LAN));
			}
			if(data.has(KEY_APPTO)){
				ad.setAppto(data.getString(KEY_APPTO));
			}
			if(data.has(KEY_IMG)){
				ad.setImg(data.getString(KEY_IMG));
			}
			if(data.has(KEY_TYPE)){
				ad.setType(data.getString(KEY_TYPE));
			}
			if(data.has(KEY_SHOW)){
				ad.setPosition(data.getString(KEY_SHOW));
			}
			if(data.has(KEY_LINK)){
				ad.setLinkType(data.getString(KEY_LINK));
			}
			if(data.has(KEY_URL)){
				ad.setUrl(data.getString(KEY_URL));
			}
			if(data.has(KEY_TIME)){
				ad.setTime(data.getString(KEY_TIME));
			}
			if(data.has(KEY_ADMINID)){
				ad.setAdminId(data.getString(KEY_ADMINID));
			}
			if(data.has(KEY_CLICK)){
				ad.setCount(data.getString(KEY_CLICK));
			}
			if(data.has(KEY_ISSHOW)){
				ad.setIsShow(data.getString(KEY_ISSHOW));
			}
			if(data.has(KEY_ORDER)){
				ad.setShoworder(data.getString(KEY_ORDER));
			}
			if(data.has(KEY_SINGERID)){
				ad.setSingerid(data.getString(KEY_SINGERID));
			}
			if(data.has(KEY_SINGERNAME)){
				ad.setSingername(data.getString(KEY_SINGERNAME));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ad;
	}

}
