/*
 * Builds a WxPayModel from one JSON object by copying eleven keys, each as a string, into matching
 * setters when present. bejsonArray in the base class repeats this for each array element.
 */
package com.ixbetia.api;

import com.ixbetia.model.WxPayModel;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayModelBejson extends AbstractBeJson<WxPayModel> {
	/**
	 * The keys are instance fields, so each parser object holds its own copy of these constant
	 * names.
	 */
	private final String KEY_APPID = "appid";
	private final String KEY_MCH_ID = "mch_id";
	private final String KEY_NONCE_STR = "nonce_str";
	private final String KEY_SIGN = "sign";
	private final String KEY_BODY = "body";
	private final String KEY_OUT_TRADE_NO = "out_trade_no";
	private final String KEY_TOTAL_FEE = "total_fee";
	private final String KEY_SPBILL_CREATE_IP = "spbill_create_ip";
	private final String KEY_TIME_START = "time_start";
	private final String KEY_NOTIFY_URL = "notify_url";
	private final String KEY_TRADE_TYPE = "trade_type";
	@Override
	public WxPayModel bejson(JSONObject data) {
		WxPayModel wxPayModel = new WxPayModel();
		// Values are copied as received: sign, nonce_str and total_fee are not checked, recomputed
		// or converted here. data must not be null, because only JSONException is caught.
		try {
			if(data.has(KEY_APPID)){
				wxPayModel.setAppid(data.getString(KEY_APPID));
			}
			if(data.has(KEY_MCH_ID)){
				wxPayModel.setMch_id(data.getString(KEY_MCH_ID));
			}
			if(data.has(KEY_NONCE_STR)){
				wxPayModel.setNonce_str(data.getString(KEY_NONCE_STR));
			}
			if(data.has(KEY_SIGN)){
				wxPayModel.setSign(data.getString(KEY_SIGN));
			}
			if(data.has(KEY_BODY)){
				wxPayModel.setBody(data.getString(KEY_BODY));
			}
			if(data.has(KEY_OUT_TRADE_NO )){
				wxPayModel.setOut_trade_no(data.getString(KEY_OUT_TRADE_NO));
			}
			if(data.has(KEY_TOTAL_FEE )){
				wxPayModel.setTotal_fee(data.getString(KEY_TOTAL_FEE));
			}
			if(data.has(KEY_SPBILL_CREATE_IP )){
				wxPayModel.setSpbill_create_ip(data.getString(KEY_SPBILL_CREATE_IP));
			}
			if(data.has(KEY_TIME_START )){
				wxPayModel.setTime_start(data.getString(KEY_TIME_START ));
			}
			if(data.has(KEY_NOTIFY_URL )){
				wxPayModel.setNotify_url(data.getString(KEY_NOTIFY_URL));
			}
			if(data.has(KEY_TRADE_TYPE)){
				wxPayModel.setTrade_type(data.getString(KEY_TRADE_TYPE));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return wxPayModel;
	}

}
