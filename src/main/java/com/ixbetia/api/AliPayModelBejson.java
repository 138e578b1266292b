/*
 * Builds an AliPayModel from one JSON object by copying body, notify_url, out_trade_no and
 * total_fee as strings when present.
 */
package com.ixbetia.api;

import com.ixbetia.model.AliPayModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayModelBejson extends AbstractBeJson<AliPayModel> {
	private static final String KEY_BODY = "body";
	private static final String KEY_NOTIFY_URL = "notify_url";
	private static final String KEY_OUT_TRADE_NO = "out_trade_no";
	private static final String KEY_TOTAL_FEE = "total_fee";
	@Override
	public AliPayModel bejson(JSONObject data) {
		AliPayModel aliPayModel = new AliPayModel();
		// total_fee stays text here, and no value is parsed, checked or changed. data must not be
		// null, because only JSONException is caught.
		try {
			if(data.has(KEY_BODY)){
				aliPayModel.setBody(data.getString(KEY_BODY));
			}
			if(data.has(KEY_NOTIFY_URL)){
				aliPayModel.setNotify_url(data.getString(KEY_NOTIFY_URL));
			}
			if(data.has(KEY_OUT_TRADE_NO)){
				aliPayModel.setOut_trade_no(data.getString(KEY_OUT_TRADE_NO));
			}
			if(data.has(KEY_TOTAL_FEE)){
				aliPayModel.setTotal_fee(data.getString(KEY_TOTAL_FEE));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return aliPayModel;
	}

}
