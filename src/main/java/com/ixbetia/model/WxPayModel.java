/*
 * Holds a WeChat Pay order as eleven string fields. Only body, out_trade_no, total_fee and
 * notify_url can be read back here; the other seven have setters alone, so a parser can fill them
 * but other code cannot read them through this class.
 */
package com.ixbetia.model;

import java.io.Serializable;

/**
 * 微信支付订单
 */
public class WxPayModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String appid;
	private String mch_id;
	private String nonce_str;
	/**
	 * The signature is kept exactly as set; nothing here computes or checks it, so changing
	 * another field afterwards is not reflected in it.
	 */
	private String sign;
	private String body;
	private String out_trade_no;
	/**
	 * The amount is text, as in AliPayModel, and nothing here parses it.
	 */
	private String total_fee;
	private String spbill_create_ip;
	private String time_start;
	private String notify_url;
	private String trade_type;

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setMch_id(String mch_id) {
		this.mch_id = mch_id;
	}

	public void setNonce_str(String nonce_str) {
		this.nonce_str = nonce_str;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	public void setSpbill_create_ip(String spbill_create_ip) {
		this.spbill_create_ip = spbill_create_ip;
	}

	public void setTime_start(String time_start) {
		this.time_start = time_start;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	public void setTrade_type(String trade_type) {
		this.trade_type = trade_type;
	}

}
