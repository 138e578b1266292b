/*
 * Contract for turning one JSON object, or an array of them, into models.
 */
package com.ixbetia.api;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface BeJson<T> {
	public T bejson(JSONObject data);
	
	public List<T> bejsonArray(JSONArray datas);
}
