/*
 * Stand-in for the app's music server, which can't be had here. It listens on 127.0.0.1:80 and
 * answers every endpoint the app calls (see README) by the request's "method" parameter, whatever
 * the host name or path, from its own data (stubs/server/data.json) and the small files it holds
 * (stubs/server/files). Queries and answers use the app's wire format (EncryptionUtil): the query
 * after "?" and each JSON answer are URL-safe Base64 of their UTF-8 text. Users, SMS codes,
 * favourites and click counts live in memory. Its pay check never reports paid.
 * Start it alone: java -Djdk.net.hosts.file=stubs/hosts -cp <classes>:<android-all jar> stubs.server.StandInServer
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

public class StandInServer {

	public final JSONObject data;
	private final File files;
	private HttpServer server;
	private final Random random = new Random();
	/** phone -> {"pass", "id"} */
	final Map<String, String[]> users = new HashMap<String, String[]>();
	/** phone -> last SMS code issued */
	final Map<String, String> codes = new HashMap<String, String>();
	/** user id -> "typeid:id" entries, in order collected */
	final Map<String, List<String>> favourites = new HashMap<String, List<String>>();
	final Map<String, Integer> clicks = new HashMap<String, Integer>();
	/** the requests answered, newest last: method names (or paths for files) */
	public final List<String> log = new ArrayList<String>();

	public StandInServer(File dir) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()),
				StandardCharsets.UTF_8));
		files = new File(dir, "files");
	}

	public StandInServer start(int port) throws IOException {
		// binds where the hosts setting points the app's host names (127.0.0.1 in stubs/hosts)
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.musicsite.example"), port), 50);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		new StandInServer(new File("stubs/server")).start(port);
		System.out.println("stand-in server on 127.0.0.1:" + port);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (name.endsWith("MongolAppVer.aspx")) {
				send(ex, 200, data.getString("version").getBytes(StandardCharsets.UTF_8), "text/plain");
				return;
			}
			if (query == null || query.isEmpty()) {
				File f = new File(files, fileFor(name));
				synchronized (log) {
					log.add(name);
				}
				if (f.isFile()) {
					send(ex, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
				} else {
					send(ex, 404, new byte[0], "text/plain");
				}
				return;
			}
			Map<String, String> p = params(query);
			String method = p.containsKey("method") ? p.get("method") : "";
			synchronized (log) {
				log.add(method);
			}
			JSONObject answer;
			synchronized (this) {
				answer = answer(method, p);
			}
			String encoded = Base64.getUrlEncoder().withoutPadding()
					.encodeToString(answer.toString().getBytes(StandardCharsets.UTF_8));
			send(ex, 200, encoded.getBytes(StandardCharsets.UTF_8), "text/plain");
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	/** Songs, images, lyrics and packages: by the file's ending, one small file each kind. */
	private static String fileFor(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".mp3")) return "song.mp3";
		if (n.endsWith(".lrc")) return "lyric.lrc";
		if (n.endsWith(".apk")) return "update.apk";
		if (n.endsWith(".jpg") || n.endsWith(".png")) return "image.png";
		if (n.endsWith(".mp4")) return "video.mp4";
		return "page.html";
	}

	private void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The encoded part runs to the first '&'; plain pairs may follow it (RequestParams). */
	static Map<String, String> params(String rawQuery) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		String[] parts = rawQuery.split("&", 2);
		String plain = new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8);
		pairs(plain, p, false);
		if (parts.length > 1) {
			pairs(parts[1], p, true);
		}
		return p;
	}

	private static void pairs(String s, Map<String, String> p, boolean urlDecode) {
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i < 0) continue;
			String k = pair.substring(0, i), v = pair.substring(i + 1);
			if (urlDecode) {
				k = URLDecoder.decode(k, StandardCharsets.UTF_8);
				v = URLDecoder.decode(v, StandardCharsets.UTF_8);
			}
			p.put(k, v);
		}
	}

	private static String get(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("state", "1").put("msg", "ok");
	}

	private static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("state", "0").put("msg", msg);
	}

	protected JSONObject answer(String method, Map<String, String> p) throws JSONException {
		switch (method) {
		case "GetSongsList":
			return ok().put("body", page(byType(data.getJSONArray("songs"), get(p, "typeid")), p));
		case "GetCelebrityList":
			return ok().put("body", page(byType(data.getJSONArray("singers"), get(p, "typeid")), p));
		case "GetAlbumList":
			return ok().put("body", page(byType(data.getJSONArray("albums"), get(p, "typeid")), p));
		case "Get_Mv_List": {
			JSONArray videos = page(byType(data.getJSONArray("videos"), get(p, "typeid")), p);
			return ok().put("body", videos).put("data", videos);
		}
		case "Online_Category_List": {
			JSONArray kinds = data.getJSONObject("categories").optJSONArray(get(p, "typeid"));
			if (kinds == null) return fail("no such category type");
			return ok().put("body", kinds).put("data", kinds);
		}
		case "GetCelebrityById": {
			String id = get(p, "");
			JSONArray info = byField(data.getJSONArray("singers"), "id", id);
			JSONObject d = new JSONObject().put("information", info)
					.put("songlist", page(byField(data.getJSONArray("songs"), "singerid", id), p))
					.put("", page(byField(data.getJSONArray("albums"), "singerid", id), p));
			return ok().put("data", d);
		}
		case "GetAlbumById": {
			String id = get(p, "id");
			JSONObject d = new JSONObject().put("information", byField(data.getJSONArray("albums"), "id", id))
					.put("songlist", byField(data.getJSONArray("songs"), "albumid", id));
			return ok().put("data", d);
		}
		case "keywords_search": {
			String t = get(p, "typeid");
			String list = t.equals("1") ? "songs" : t.equals("2") ? "singers" : "albums";
			JSONArray found = new JSONArray();
			String kw = get(p, "keywords").toLowerCase();
			JSONArray all = data.getJSONArray(list);
			for (int i = 0; i < all.length(); i++) {
				JSONObject o = all.getJSONObject(i);
				if (!kw.isEmpty() && (o.optString("name").toLowerCase().contains(kw)
						|| o.optString("songer").toLowerCase().contains(kw)
						|| o.optString("singer").toLowerCase().contains(kw))) {
					found.put(o);
				}
			}
			return ok().put("body", page(found, p));
		}
		case "Mo_Online_RecommendList": {
			String t = get(p, "ids");
			String list = t.equals("2") ? "singers" : t.equals("3") ? "albums" : "songs";
			return ok().put("body", page(data.getJSONArray(list), p));
		}
		case "Mo_SelectMvAd":
			return ok().put("body", data.getJSONArray("videoAds")).put("data", data.getJSONArray("videoAds"));
		case "Mo_SelectAd": {
			String type = get(p, "type");
			JSONArray ads = type.isEmpty() ? data.getJSONArray("ads") : byField(data.getJSONArray("ads"), "showposition", type);
			return ok().put("body", ads).put("data", ads);
		}
		case "Add_MvClickCount":
		case "Update_Click": {
			String id = get(p, "id");
			clicks.put(id, clicks.containsKey(id) ? clicks.get(id) + 1 : 1);
			JSONArray videos = data.getJSONArray("videos");
			for (int i = 0; i < videos.length(); i++) {
				JSONObject v = videos.getJSONObject(i);
				if (v.optString("id").equals(id)) v.put("clickcount", String.valueOf(v.optInt("clickcount") + 1));
			}
			return ok();
		}
		case "sendSms": {
			String code = String.valueOf(100000 + random.nextInt(900000));
			codes.put(get(p, "tel"), code);
			return ok().put("data", code);
		}
		case "Active_UserEntry_new": {
			String phone = get(p, "phone");
			if (phone.isEmpty() || users.containsKey(phone)) return fail("phone already registered");
			users.put(phone, new String[] { get(p, "pass"), String.valueOf(1000 + users.size() + 1) });
			return ok();
		}
		case "Active_Entry_new": {
			String[] u = users.get(get(p, "phone"));
			if (u == null || !u[0].equals(get(p, "pass"))) {
				return fail("wrong phone or password").put("LoginState", "0");
			}
			return ok().put("LoginState", "1").put("UserId", u[1])
					.put("data", new JSONObject().put("LoginState", "1").put("UserId", u[1]));
		}
		case "updatePwd": {
			String[] u = users.get(get(p, "username"));
			if (u == null || get(p, "password").isEmpty() || !get(p, "password").equals(get(p, "password_confirm"))) {
				return fail("cannot change the password");
			}
			u[0] = get(p, "password");
			return ok();
		}
		case "collectByPhone": {
			String type = get(p, "typeid");
			return collect(userOf(p), type, type.equals("2") ? get(p, "") : get(p, "id")).put("data", new JSONArray());
		}
		case "song_mycollect":
			return collect(userOf(p), "1", get(p, "sid"));
		case "collectList": {
			List<String> fav = favourites.get(userOf(p));
			JSONArray out = new JSONArray();
			String type = get(p, "typeid");
			String list = type.equals("2") ? "singers" : type.equals("3") ? "albums" : "songs";
			if (fav != null) {
				for (String f : fav) {
					if (f.startsWith(type + ":")) {
						JSONArray hit = byField(data.getJSONArray(list), "id", f.substring(type.length() + 1));
						if (hit.length() > 0) out.put(hit.get(0));
					}
				}
			}
			return ok().put("body", page(out, p));
		}
		case "DelMycollectByphone":
			return uncollect(userOf(p), get(p, "typeid"), get(p, "id"));
		case "delete_mycollect":
			return uncollect(userOf(p), "1", get(p, "songid"));
		case "collect_delete":
			// ids 3 = singer, 2 = album (FavoriteMusicActivity); stored as typeid 2 / 3
			return uncollect(userOf(p), get(p, "ids").equals("3") ? "2" : "3", get(p, "cid"));
		case "feedback_back":
			if (get(p, "message").isEmpty()) return fail("empty message");
			synchronized (log) {
				log.add("feedback:" + get(p, "message"));
			}
			return ok();
		case "Live_Is_Pay":
			return fail("unpaid");
		case "Down_Vip":
			return ok();
		default:
			return fail("unknown method " + method);
		}
	}

	private JSONObject collect(String user, String type, String id) throws JSONException {
		List<String> fav = favourites.get(user);
		if (fav == null) favourites.put(user, fav = new ArrayList<String>());
		if (fav.contains(type + ":" + id)) return fail("already collected");
		fav.add(type + ":" + id);
		return ok();
	}

	private JSONObject uncollect(String user, String type, String id) throws JSONException {
		List<String> fav = favourites.get(user);
		if (fav == null || !fav.remove(type + ":" + id)) return fail("not collected");
		return ok();
	}

	/** Favourites are kept by user id; a phone is turned into its user's id. */
	private String userOf(Map<String, String> p) {
		String id = get(p, "userid");
		if (id.isEmpty()) id = get(p, "userId");
		String phone = get(p, "phone");
		if (id.isEmpty() && users.containsKey(phone)) id = users.get(phone)[1];
		return id.isEmpty() ? phone : id;
	}

	/** Filters by category; typeid empty or "0" means all. */
	private static JSONArray byType(JSONArray all, String typeid) throws JSONException {
		if (typeid.isEmpty() || typeid.equals("0")) return all;
		return byField(all, "typeid", typeid);
	}

	private static JSONArray byField(JSONArray all, String field, String value) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString(field).equals(value)) out.put(all.get(i));
		}
		return out;
	}

	/** rowNum is the 1-based page, selCount its size; without them the whole list. */
	private static JSONArray page(JSONArray all, Map<String, String> p) throws JSONException {
		if (get(p, "rowNum").isEmpty() || get(p, "selCount").isEmpty()) return all;
		int page = Math.max(1, Integer.parseInt(get(p, "rowNum")));
		int size = Integer.parseInt(get(p, "selCount"));
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
			out.put(all.get(i));
		}
		return out;
	}
}
