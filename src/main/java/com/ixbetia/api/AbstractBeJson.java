/*
 * Parses a JSON array into a list by passing each element, in order, to the subclass's bejson.
 */
package com.ixbetia.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractBeJson<T> implements BeJson<T> {
	@Override
	public List<T> bejsonArray(JSONArray datas){
		List<T> tList = new ArrayList<T>();
		// One failing element ends the loop, but the results parsed before it are kept.
		try {
			for (int i = 0; i < datas.length(); i++) {
				JSONObject json = datas.getJSONObject(i);
				T t = bejson(json);
				tList.add(t);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tList;
	}

}
