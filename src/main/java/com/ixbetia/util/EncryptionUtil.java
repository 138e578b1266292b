package com.ixbetia.util;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Encodes the request query and decodes the server's reply. Both directions use URL-safe Base64
 * of the UTF-8 text, without line wraps or padding.
 */
public class EncryptionUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Encodes the "k=v&k=v" query that ApiBuildMap appends after the "?".
	 */
	public String encode(String param) {
		return Base64.encodeToString(param.getBytes(UTF8),
				Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}

	/**
	 * Decodes a response body into its JSON object. Returns null when the body is null, is not
	 * Base64 or does not hold a JSON object.
	 */
	public static JSONObject parseResponse(String body) {
		if (body == null) {
			return null;
		}
		try {
			byte[] data = Base64.decode(body.trim(), Base64.URL_SAFE);
			return new JSONObject(new String(data, UTF8));
		} catch (Exception e) {
			return null;
		}
	}
}
