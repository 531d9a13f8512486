/*
 * The data of the stand-in for the app's backend: the content read from the seed file
 * (stubs/server/seed.json: articles per typeid, sub-columns, booking packages, flash-sale deals,
 * districts, splash and banner images, hand-drawn maps) and the state kept in memory while it runs
 * (users and their login ids, orders, favourites, comments, uploaded photos and files).
 */
package weinan.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

final class Store {

	static final class User {
		final int uid;
		String tel = "";
		String passwd = "";
		String name = "";
		/** Avatar: "" (none), a path on this server ("/uploads/face/..."), or an outside URL. */
		String fax = "";
		String qq = "";
		String weibo = "";

		User(int uid) {
			this.uid = uid;
		}
	}

	final JSONObject seed;
	final Map<String, JSONObject> articles = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> deals = new LinkedHashMap<String, JSONObject>();
	/** Sub-column id to its top-level category. */
	final Map<String, String> parentOf = new HashMap<String, String>();

	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	/** Login id (mid) to user id. */
	final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** Newest last. Each order keeps its owner in "uid" (0 = anonymous booking). */
	final List<JSONObject> orders = new ArrayList<JSONObject>();
	final Map<Integer, Set<String>> collections = new HashMap<Integer, Set<String>>();
	/** Newest last: aid, uid, name, msg, dtime. */
	final List<JSONObject> comments = new ArrayList<JSONObject>();
	/** Newest last: id, uid, aid, url. */
	final List<JSONObject> photos = new ArrayList<JSONObject>();
	/** Uploaded bytes by the path they are served at. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private int nextUid = 1;
	private int nextPhoto = 1;
	private int nextOrder = 1;

	Store() throws IOException {
		seed = JSON.parseObject(readSeed(), Feature.OrderedField);
		for (Object o : seed.getJSONArray("articles")) {
			JSONObject a = (JSONObject) o;
			articles.put(a.getString("id"), a);
		}
		for (Object o : seed.getJSONObject("purchase").getJSONArray("deals")) {
			JSONObject d = (JSONObject) o;
			deals.put(d.getString("id"), d);
		}
		JSONObject columns = seed.getJSONObject("columns");
		for (String top : columns.keySet()) {
			for (Object o : columns.getJSONArray(top)) {
				parentOf.put(((JSONObject) o).getString("id"), top);
			}
		}
		for (Object o : seed.getJSONArray("comments")) {
			JSONObject c = (JSONObject) o;
			c.put("uid", 0);
			comments.add(c);
		}
	}

	/** stubs/server/seed.json from the working directory, else seed.json beside this class. */
	private static String readSeed() throws IOException {
		File f = new File("stubs/server/seed.json");
		InputStream in = f.isFile() ? new FileInputStream(f) : Store.class.getResourceAsStream("seed.json");
		if (in == null) {
			File beside = besideClass();
			if (beside == null || !beside.isFile()) {
				throw new IOException("seed.json not found (stubs/server/seed.json or beside " + Store.class.getName() + ")");
			}
			in = new FileInputStream(beside);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/** The folder of the class file, and the two above it (the root of the package folders). */
	private static File besideClass() {
		try {
			File dir = new File(Store.class.getResource("Store.class").toURI()).getParentFile();
			for (int i = 0; i < 3 && dir != null; i++, dir = dir.getParentFile()) {
				File f = new File(dir, "seed.json");
				if (f.isFile()) {
					return f;
				}
			}
		} catch (Exception e) {
			// not loaded from a folder
		}
		return null;
	}

	// ---- users

	User newUser() {
		User u = new User(nextUid++);
		users.put(u.uid, u);
		return u;
	}

	User userByTel(String tel) {
		for (User u : users.values()) {
			if (!tel.isEmpty() && tel.equals(u.tel)) {
				return u;
			}
		}
		return null;
	}

	/** A new login id for the user. */
	String login(User u) {
		String mid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(mid, u.uid);
		return mid;
	}

	/** The user the login id belongs to, or null when it is not a live login. */
	User online(String mid) {
		Integer uid = sessions.get(mid);
		return uid == null ? null : users.get(uid);
	}

	Set<String> collectionOf(User u) {
		Set<String> s = collections.get(u.uid);
		if (s == null) {
			s = new LinkedHashSet<String>();
			collections.put(u.uid, s);
		}
		return s;
	}

	int newPhotoId() {
		return nextPhoto++;
	}

	/** Order number: the date and time plus a running number. */
	String newOid() {
		return new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date())
				+ String.format("%04d", nextOrder++);
	}

	JSONObject order(String oid) {
		for (JSONObject o : orders) {
			if (o.getString("oid").equals(oid)) {
				return o;
			}
		}
		return null;
	}

	// ---- content

	/** The top-level category of an article's typeid (itself when it has none). */
	String topOf(String typeid) {
		String p = parentOf.get(typeid);
		return p == null ? typeid : p;
	}

	/** Whether an article belongs to one of the comma-separated typeids (sub-column or top). */
	boolean inTypes(JSONObject article, String typeids) {
		String t = article.getString("typeid");
		for (String want : typeids.split(",")) {
			want = want.trim();
			if (!want.isEmpty() && (want.equals(t) || want.equals(topOf(t)))) {
				return true;
			}
		}
		return false;
	}

	/** "", "0" or a missing city mean all cities. */
	static boolean inCity(JSONObject item, String cityid) {
		return cityid.isEmpty() || "0".equals(cityid) || cityid.equals(item.getString("cityid"));
	}

	JSONObject district(String id) {
		for (Object o : seed.getJSONArray("districts")) {
			if (((JSONObject) o).getString("id").equals(id)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** The booking-package groups of an article, of one package typeid or ("") of all. */
	List<JSONObject> packages(String aid, String typeid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : seed.getJSONArray("packages")) {
			JSONObject g = (JSONObject) o;
			if (g.getString("aid").equals(aid) && (typeid.isEmpty() || typeid.equals(g.getString("typeid")))) {
				out.add(g);
			}
		}
		return out;
	}

	/** The package group holding a tcid, or null. */
	JSONObject packageGroupOf(String tcid) {
		for (Object o : seed.getJSONArray("packages")) {
			JSONObject g = (JSONObject) o;
			for (Object i : g.getJSONArray("result")) {
				if (((JSONObject) i).getString("tcid").equals(tcid)) {
					return g;
				}
			}
		}
		return null;
	}

	static String str(JSONObject o, String key) {
		String v = o.getString(key);
		return v == null ? "" : v;
	}

	static JSONArray arr(JSONObject o, String key) {
		JSONArray a = o.getJSONArray(key);
		return a == null ? new JSONArray() : a;
	}
}
