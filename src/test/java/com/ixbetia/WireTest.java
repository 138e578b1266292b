/*
 * Checks the app's request and answer encoding in two Robolectric tests. The first builds a search
 * query with ApiUtils.buildApi and decodes the part after the path back into key-value pairs to
 * compare with the map. It then encodes a JSON answer and checks which bodies
 * EncryptionUtil.parseResponse accepts and which it rejects. The second sends a list request and a
 * search request through StaticHttpClient and compares the songs that come back by id and name.
 * The helper songs sends one url and waits for a callback to fill a shared one-slot outcome. It
 * returns the parsed Music list only when the answer's state is "1".
 */
package com.ixbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.ixbetia.api.BeJsonBuilder;
import com.ixbetia.config.UrlConfig;
import com.ixbetia.model.ApiBuildMap;
import com.ixbetia.model.Music;
import com.ixbetia.util.ApiUtils;
import com.ixbetia.util.EncryptionUtil;
import com.ixbetia.util.MusicApplication;
import com.ixbetia.util.StaticHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/** The wire format (ApiBuildMap/EncryptionUtil) and the app's request path to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WireTest {

	@Test
	public void requestsAndAnswersRoundTripThroughTheEncoding() throws Exception {
		ApiBuildMap map = new ApiBuildMap("keywords_search");
		map.put("keywords", "ᠮᠣᠩᠭᠣᠯ дуу");
		map.put("rowNum", "1");
		// buildApi must give the path followed directly by the encoded query, because the path is
		// cut off by its length just below.
		String url = ApiUtils.buildApi(map, UrlConfig.SEARCH_PATH);
		assertTrue(url.startsWith(UrlConfig.SEARCH_PATH));
		String query = url.substring(UrlConfig.SEARCH_PATH.length());
		// The character class leaves out '=', so this also requires the encoding to carry no
		// Base64 padding; passing query as the message shows the text on failure.
		assertTrue(query, query.matches("[A-Za-z0-9_-]+")); // fits in a URL as it is
		Map<String, String> sent = new HashMap<String, String>();
		// Splitting on '&' and then on the first '=' works only because no key or value here holds
		// '&' and no key holds '='.
		for (String pair : new String(Base64.decode(query, Base64.URL_SAFE), StandardCharsets.UTF_8).split("&")) {
			sent.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		assertEquals(map, sent); // method, itemType=4 and the values, non-ASCII included

		JSONObject answer = new JSONObject().put("state", "1").put("body",
				new JSONObject().put("name", "ᠮᠣᠩᠭᠣᠯ дуу"));
		String body = MusicApplication.getEncrypt().encode(answer.toString());
		assertEquals(answer.toString(), EncryptionUtil.parseResponse(body).toString());
		// A body that ends in a line break must parse to the same object as the bare body.
		assertEquals(answer.toString(), EncryptionUtil.parseResponse(body + "\r\n").toString());

		// what cannot be read gives null: no body, not the encoding, plain JSON, a non-object
		assertNull(EncryptionUtil.parseResponse(null));
		assertNull(EncryptionUtil.parseResponse("<html>502 Bad Gateway</html>"));
		assertNull(EncryptionUtil.parseResponse(answer.toString()));
		assertNull(EncryptionUtil.parseResponse(MusicApplication.getEncrypt().encode("[1,2]")));
	}

	@Test
	public void listPagesAndSearchGoToTheServerAndBack() throws Exception {
		TestHost.server();

		// as OMLSongFragment asks for the second page of category 1
		ApiBuildMap list = new ApiBuildMap("GetSongsList");
		list.put("typeid", "1");
		list.put("rowNum", "2");
		list.put("selCount", "25");
		list.put("orderBy", "");
		List<Music> page = songs(ApiUtils.buildApi(list, "http://appapi.example/api/momusic/getInfo/mo_music.do?"));
		// rowNum is a 1-based page number and selCount its size, so page 2 of 25 begins with the
		// 26th song of category 1; only the 26th and 27th follow.
		assertEquals(Arrays.asList("26 Song 26", "27 Song 27"), names(page));

		// as SearchDetailActivity searches songs
		ApiBuildMap search = new ApiBuildMap("keywords_search");
		search.put("keywords", "batu");
		search.put("typeid", "1");
		search.put("rowNum", "1");
		search.put("selCount", "25");
		search.put("functionType", "android");
		List<Music> found = songs(ApiUtils.buildApi(search, "http://api.music.example/api/momusic/getInfo/search.do?"));
		assertEquals(Arrays.asList("3 Song 03", "7 Song 07", "11 Song 11", "15 Song 15", "19 Song 19",
				"23 Song 23", "27 Song 27"), names(found));
		for (Music m : found) {
			// The keyword was sent as lower-case "batu", yet each hit's author reads "Batu".
			assertEquals("Batu", m.getAuthor());
		}
	}

	/** Sends url the way the screens do and parses the songs of the answer's body. */
	private static List<Music> songs(String url) throws Exception {
		final List<Music> songs = new ArrayList<Music>();
		// A one-element array lets the anonymous handler write a result that the test thread
		// reads; it stays null until some callback has run.
		final String[] outcome = { null };
		StaticHttpClient.get(url, null, new JsonHttpResponseHandler(false) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Every exception is caught into outcome, so a parse failure shows up as the text
				// in the assertion below instead of leaving outcome null.
				try {
					JSONObject response = EncryptionUtil.parseResponse(responseString);
					songs.addAll(BeJsonBuilder.builder(Music.class).bejsonArray(ApiUtils.getBody(response)));
					outcome[0] = response.getString("state");
				} catch (Exception e) {
					outcome[0] = e.toString();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Both failure overloads record the status and the throwable, so the wait below
				// ends on either kind of failure.
				outcome[0] = statusCode + " " + throwable;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				outcome[0] = statusCode + " " + throwable;
			}
		});
		// This condition holds only once the request has ended, whether in success or in failure.
		TestHost.waitFor(() -> outcome[0] != null);
		// "1" is the success state of an answer; an exception text or a "status throwable" string
		// fails here and is shown as the actual value.
		assertEquals("1", outcome[0]);
		return songs;
	}

	private static List<String> names(List<Music> songs) {
		List<String> out = new ArrayList<String>();
		for (Music m : songs) {
			// Joining id and name gives one plain string per song, so a whole page compares
			// against a list such as "26 Song 26".
			out.add(m.getId() + " " + m.getName());
		}
		return out;
	}
}
