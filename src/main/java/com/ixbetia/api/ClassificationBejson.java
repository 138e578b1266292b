/*
 * Builds a Classification from one JSON object, copying name, id and photo as strings; photo goes
 * to setImg.
 */
package com.ixbetia.api;

import com.ixbetia.model.Classification;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassificationBejson extends AbstractBeJson<Classification> {
	private String KEY_NAME = "name";
	private String KEY_ID = "id";
	private String KEY_IMG = "photo";

	@Override
	public Classification bejson(JSONObject data) {
		Classification classification = new Classification();
		// A null object returns a Classification with no field set here, and a JSONException
		// leaves any later keys unset.
		if (data != null) {
			try {
				if (data.has(KEY_NAME)) {
					classification.setName(data.getString(KEY_NAME));
				}
				if (data.has(KEY_ID)) {
					classification.setId(data.getString(KEY_ID));
				}
				if (data.has(KEY_IMG)) {
					classification.setImg(data.getString(KEY_IMG));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return classification;
	}

}
