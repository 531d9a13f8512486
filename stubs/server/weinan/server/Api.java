/*
 * The actions of the stand-in for the app's backend (index.php?m=<module>&c=<action>). Each reply
 * is worked out from the request and the Store: the usual envelope is {code, message, body} with
 * code 1 for success; the flash-sale calls answer {message:"success", body}; Zone/pay_order
 * answers the payment gateway's {respCode, respMsg, qid}.
 */
package weinan.server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import weinan.server.Store.User;

/**
 * The backend's request handlers. Each one reads the parsed request, looks up or changes the
 * shared Store, and returns the reply as JSON; download alone returns a plain title, or null.
 * Handlers that need a member look the session up by its mid through db.online, and refuse when it
 * gives null.
 */
final class Api {

	/** Rows per page, as the app's lists expect them (their "full page" counts). */
	static final int WALK_PAGE = 4, AROUND_PAGE = 7, PHOTO_PAGE = 14, ORDER_PAGE = 4, LIST_PAGE = 10;

	/**
	 * The one Store every handler shares. Users, sessions, comments, photos, orders and deal
	 * counts are changed in place there, so a change made by one call is what the next call reads.
	 */
	private final Store db;

	Api(Store db) {
		this.db = db;
	}

	// ---------------------------------------------------------------- envelopes

	static JSONObject reply(int code, String message, Object body) {
		// The ordered fastjson object keeps keys in insertion order, so the reply always reads
		// code, message, body.
		JSONObject o = new JSONObject(true);
		o.put("code", code);
		o.put("message", message);
		// A null body becomes "", so the body key is always present. Failing list calls pass an
		// empty JSONArray instead.
		o.put("body", body == null ? "" : body);
		return o;
	}

	static JSONObject ok(String message, Object body) {
		return reply(1, message, body);
	}

	static JSONObject fail(String message) {
		// Code 0 with an empty-string body; compare reply(0, ..., new JSONArray()), which the list
		// handlers use so the body is still an array.
		return reply(0, message, "");
	}

	/** The flash-sale envelope: message "success" and the body. */
	static JSONObject success(Object body) {
		// Unlike ok, there is no code key; the flash-sale replies are told apart by message alone.
		JSONObject o = new JSONObject(true);
		o.put("message", "success");
		o.put("body", body);
		return o;
	}

	static JSONObject failure(String message) {
		// Same shape as success, with an error text for message and "" for body.
		JSONObject o = new JSONObject(true);
		o.put("message", message);
		o.put("body", "");
		return o;
	}

	static <T> List<T> page(List<T> all, int page, int size) {
		// Pages count from 1. For example, page 2 with size 4 starts at index 4; with 6 rows it
		// returns rows 4 and 5, and page 3 returns an empty list.
		int from = (page - 1) * size;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		// A copy, so the caller gets a list of its own rather than a view onto the whole list.
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static String now(String pattern) {
		// Uses the server's default time zone.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static String money(double v) {
		// Whole amounts print without a fraction: 25.0 gives "25" and 25.5 gives "25.5".
		return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
	}

	/** A comment's or photo's avatar as an absolute URL, "" for none. */
	private String avatar(Req r, int uid) {
		User u = db.users.get(uid);
		// An empty fax means the user has no picture. An unknown uid also gives "".
		return u == null || u.fax.isEmpty() ? "" : r.abs(u.fax);
	}

	private static JSONObject user(String mid, String name, String tel, String fax) {
		// The login reply body. mid is the session key that later calls send back.
		JSONObject b = new JSONObject(true);
		b.put("mid", mid);
		b.put("name", name);
		b.put("tel", tel);
		b.put("fax", fax);
		return b;
	}

	// ---------------------------------------------------------------- Passport

	JSONObject register(Req r) {
		String tel = r.get("tel"), passwd = r.get("passwd");
		// The phone number must be exactly 11 digits and the password at least 6 characters, so a
		// 10-digit number is refused.
		if (!tel.matches("\\d{11}") || passwd.length() < 6) {
			return fail("手机号或密码格式不正确");
		}
		if (db.userByTel(tel) != null) {
			return fail("该手机号已注册");
		}
		User u = db.newUser();
		u.tel = tel;
		u.passwd = passwd;
		// A new account is named after its phone number until changename is called.
		u.name = tel;
		return ok("注册成功", "");
	}

	JSONObject login(Req r) {
		User u = db.userByTel(r.get("tel"));
		if (u == null) {
			// Login answers 103 for an unknown phone number and 102 for a wrong password, instead
			// of the usual 0.
			return reply(103, "无效用户名", "");
		}
		// An empty stored password is refused even when the request's passwd is also empty.
		if (!u.passwd.equals(r.get("passwd")) || u.passwd.isEmpty()) {
			return reply(102, "密码错误", "");
		}
		// The app puts its image host before fax, so a path on this server stays relative here.
		return ok("登录成功", user(db.login(u), u.name, u.tel, u.fax));
	}

	JSONObject change(Req r) {
		User u = db.userByTel(r.get("tel"));
		if (u == null) {
			return fail("无效用户名");
		}
		// Only the new password's length is checked, with the same 6-character minimum as
		// register.
		if (r.get("passwd").length() < 6) {
			return fail("密码至少6位");
		}
		u.passwd = r.get("passwd");
		return ok("修改成功", "");
	}

	JSONObject isonline(Req r) {
		return db.online(r.get("mid")) != null ? ok("在线", "") : fail("未登录");
	}

	JSONObject loginOut(Req r) {
		// Removing the session is the logout, so a second call with the same mid answers "未登录".
		return db.sessions.remove(r.get("mid")) != null ? ok("退出成功", "") : fail("未登录");
	}

	JSONObject loginQq(Req r) {
		return outsideLogin(r, r.get("openid"), true, r.get("nickname"), r.get("figureurl_qq_1"));
	}

	JSONObject loginWeibo(Req r) {
		// The id, name and picture are each taken from one of several field names.
		return outsideLogin(r, r.any("uid", "openid", "id"), false, r.any("screen_name", "nickname", "name"),
				r.any("profile_image_url", "figureurl", "fax"));
	}

	/** QQ or Weibo: the account of that outside id, made on its first login. */
	private JSONObject outsideLogin(Req r, String id, boolean qq, String name, String face) {
		if (id.isEmpty()) {
			return fail("登录失败");
		}
		User u = null;
		// There is no break, so if two accounts carry the same outside id, the last one in the
		// map's order is used.
		for (User x : db.users.values()) {
			if (id.equals(qq ? x.qq : x.weibo)) {
				u = x;
			}
		}
		if (u == null) {
			u = db.newUser();
			if (qq) {
				u.qq = id;
			} else {
				u.weibo = id;
			}
			// When no nickname is sent, a generic QQ or Weibo name is used. Name and face are set
			// only when the account is made; later logins keep them.
			u.name = name.isEmpty() ? (qq ? "QQ用户" : "微博用户") : name;
			u.fax = face;
		}
		// The app stores this fax as it is, so it is absolute.
		return ok("登录成功", user(db.login(u), u.name, u.tel, u.fax.isEmpty() ? "" : r.abs(u.fax)));
	}

	// ---------------------------------------------------------------- Publics: lists

	private JSONObject listItem(Req r, JSONObject a) {
		JSONObject i = new JSONObject(true);
		i.put("id", a.getString("id"));
		i.put("title", Store.str(a, "title"));
		i.put("description", Store.str(a, "description"));
		i.put("litpic", Store.str(a, "litpic"));
		i.put("download_link", Store.str(a, "download_link"));
		// see_link is made absolute only when the item has one; otherwise it is "".
		i.put("see_link", a.containsKey("see_link") ? r.abs(a.getString("see_link")) : "");
		return i;
	}

	private JSONObject list(Req r, List<JSONObject> found, int size, String none) {
		List<JSONObject> rows = page(found, r.page(), size);
		// An empty page answers code 0 with an empty array and the caller's message, both past the
		// last page and when nothing matched.
		if (rows.isEmpty()) {
			return reply(0, none, new JSONArray());
		}
		JSONArray body = new JSONArray();
		for (JSONObject a : rows) {
			body.add(listItem(r, a));
		}
		return ok("ok", body);
	}

	JSONObject walk(Req r) {
		String typeid = r.get("typeid");
		if (typeid.isEmpty()) {
			return reply(0, "缺少typeid", new JSONArray());
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : db.articles.values()) {
			// Matches keep the store's iteration order; there is no sorting.
			if (db.inTypes(a, typeid) && Store.inCity(a, r.get("cityid"))) {
				found.add(a);
			}
		}
		return list(r, found, WALK_PAGE, "没有更多数据");
	}

	/** Items of a category near an item: same city when given, nearest first. */
	JSONObject around(Req r) {
		// An unknown aid gives a null base: nothing is excluded and nothing is sorted, so the list
		// keeps store order.
		final JSONObject base = db.articles.get(r.get("aid"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : db.articles.values()) {
			if (a != base && db.inTypes(a, r.get("typeid")) && Store.inCity(a, r.get("cityid"))) {
				found.add(a);
			}
		}
		if (base != null) {
			Collections.sort(found, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject x, JSONObject y) {
					// Squared distance is enough for ordering, because it sorts the same way as
					// the true distance.
					return Double.compare(distance(base, x), distance(base, y));
				}
			});
		}
		return list(r, found, AROUND_PAGE, "附近没有更多数据");
	}

	private static double distance(JSONObject a, JSONObject b) {
		double dx = a.getDoubleValue("map_x") - b.getDoubleValue("map_x");
		double dy = a.getDoubleValue("map_y") - b.getDoubleValue("map_y");
		// map_x and map_y are treated as plane coordinates. A missing value reads as 0, which puts
		// that item at the origin.
		return dx * dx + dy * dy;
	}

	JSONObject search(Req r) {
		String kw = r.get("keyword");
		if (kw.isEmpty()) {
			return reply(0, "请输入关键字", new JSONArray());
		}
		String typeid = r.get("typeid");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : db.articles.values()) {
			// A plain, case-sensitive substring match on title or description. typeid narrows the
			// search only when it is sent.
			boolean hit = Store.str(a, "title").contains(kw) || Store.str(a, "description").contains(kw);
			if (hit && (typeid.isEmpty() || db.inTypes(a, typeid)) && Store.inCity(a, r.get("cityid"))) {
				found.add(a);
			}
		}
		return list(r, found, LIST_PAGE, "无此相关搜索内容");
	}

	/** Sub-columns of a category, and pictures of its items for the banner. */
	JSONObject column(Req r) {
		// Sub-columns come from the seed's columns object, keyed by the requested typeid. An
		// unknown typeid gives null here.
		JSONArray children = db.seed.getJSONObject("columns").getJSONArray(r.get("typeid"));
		if (children == null) {
			return fail("栏目不存在");
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject a : db.articles.values()) {
			if (db.inTypes(a, r.get("typeid")) && Store.inCity(a, r.get("cityid"))) {
				items.add(a);
			}
		}
		if (items.isEmpty()) { // no item in that city: the banner shows the whole category
			for (JSONObject a : db.articles.values()) {
				if (db.inTypes(a, r.get("typeid"))) {
					items.add(a);
				}
			}
		}
		JSONArray picurl = new JSONArray();
		// At most three pictures, taken from the first items in store order.
		for (JSONObject a : page(items, 1, 3)) {
			JSONObject p = new JSONObject(true);
			p.put("id", a.getString("id"));
			p.put("litpic", Store.str(a, "litpic"));
			picurl.add(p);
		}
		JSONObject o = ok("ok", children);
		// picurl sits beside body at the top level, not inside it.
		o.put("picurl", picurl);
		return o;
	}

	JSONObject index(Req r) {
		List<JSONObject> news = new ArrayList<JSONObject>();
		for (JSONObject a : db.articles.values()) {
			// Only items whose own typeid is exactly "13" count here; inTypes is not used.
			if ("13".equals(a.getString("typeid"))) {
				news.add(a);
			}
		}
		Collections.sort(news, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject x, JSONObject y) {
				// Newest first by string comparison. This orders correctly only while every
				// senddate has the same fixed-width format.
				return Store.str(y, "senddate").compareTo(Store.str(x, "senddate"));
			}
		});
		JSONArray items = new JSONArray();
		// Only the six newest, each with just id and title.
		for (JSONObject a : page(news, 1, 6)) {
			JSONObject i = new JSONObject(true);
			i.put("id", a.getString("id"));
			i.put("title", a.getString("title"));
			items.add(i);
		}
		JSONObject body = new JSONObject(true);
		body.put("version", db.seed.getString("version"));
		body.put("new", items);
		body.put("banner", db.seed.getJSONArray("index_banner"));
		return ok("ok", body);
	}

	JSONObject grub(Req r) {
		JSONObject body = new JSONObject(true);
		body.put("grub", db.seed.getJSONArray("grub"));
		return ok("ok", body);
	}

	// ---------------------------------------------------------------- Publics: one item

	/** Detail of an item; with a package typeid, "roder" holds only those booking packages. */
	JSONObject articleInfo(Req r) {
		JSONObject a = db.articles.get(r.get("aid"));
		if (a == null) {
			return reply(0, "文章不存在", new JSONArray());
		}
		JSONObject d = new JSONObject(true);
		d.put("id", a.getString("id"));
		d.put("typeid", a.getString("typeid"));
		d.put("title", a.getString("title"));
		// score is clamped to 0..5, so 7 shows as 5 and -1 as 0.
		d.put("click", Math.max(0, Math.min(5, a.getIntValue("score"))));
		d.put("cityid", Store.str(a, "cityid"));
		d.put("site", Store.str(a, "address"));
		d.put("imgtel", Store.str(a, "phone"));
		d.put("imgbody", Store.str(a, "content"));
		d.put("detail_above", Store.str(a, "above"));
		d.put("litpic", Store.str(a, "litpic"));
		d.put("description", Store.str(a, "notice"));
		d.put("map_x", a.getDoubleValue("map_x"));
		d.put("map_y", a.getDoubleValue("map_y"));
		// Without a voice key the item reports "关闭".
		d.put("voice", a.containsKey("voice") ? a.getString("voice") : "关闭");
		d.put("radio_file", Store.str(a, "radio_file"));
		JSONArray imgurls = new JSONArray();
		// The image array is wrapped in another array, giving [[...]].
		imgurls.add(Store.arr(a, "imgs"));
		d.put("imgurls", imgurls);
		d.put("senddate", Store.str(a, "senddate"));
		JSONArray roder = new JSONArray();
		// Booking packages come in groups; each group keeps its name and id and lists its packages
		// with formatted prices.
		for (JSONObject g : db.packages(a.getString("id"), r.get("typeid"))) {
			JSONObject group = new JSONObject(true);
			group.put("typename", g.getString("typename"));
			group.put("tctype_id", g.getString("tctype_id"));
			JSONArray result = new JSONArray();
			for (Object o : g.getJSONArray("result")) {
				JSONObject p = (JSONObject) o;
				JSONObject item = new JSONObject(true);
				item.put("title", p.getString("title"));
				item.put("tcid", p.getString("tcid"));
				// For example, an xprice of 120.0 is sent as "¥120".
				item.put("xprice", "¥" + money(p.getDoubleValue("xprice")));
				item.put("yprice", "¥" + money(p.getDoubleValue("yprice")));
				result.add(item);
			}
			group.put("result", result);
			roder.add(group);
		}
		d.put("roder", roder);
		JSONArray body = new JSONArray();
		// The single detail object is sent inside a one-element array.
		body.add(d);
		return ok("ok", body);
	}

	/** Comments of an item, newest first; all of them, or a page of ten when "page" is sent. */
	JSONObject walkinfo(Req r) {
		String aid = r.get("aid");
		List<JSONObject> found = new ArrayList<JSONObject>();
		// Comments are appended as they are posted, so walking backwards gives newest first.
		for (int i = db.comments.size() - 1; i >= 0; i--) {
			if (db.comments.get(i).getString("aid").equals(aid)) {
				found.add(db.comments.get(i));
			}
		}
		// Without a page parameter, every comment of the item is returned in one reply.
		if (!r.get("page").isEmpty()) {
			found = page(found, r.page(), LIST_PAGE);
		}
		JSONArray body = new JSONArray();
		for (JSONObject c : found) {
			JSONObject o = new JSONObject(true);
			o.put("name", c.get("name")); // null for a guest
			int uid = c.getIntValue("uid");
			// A guest comment is stored with uid 0 and gets no avatar.
			o.put("fax", uid == 0 ? "" : avatar(r, uid));
			o.put("msg", c.getString("msg"));
			o.put("dtime", c.getString("dtime"));
			body.add(o);
		}
		return body.isEmpty() ? reply(0, "暂无评论", body) : ok("ok", body);
	}

	/** Posts a comment: aid, msg; mid of the writer, or none ("" / "0") for a guest. */
	JSONObject addcomment(Req r) {
		JSONObject a = db.articles.get(r.get("aid"));
		if (a == null) {
			return fail("文章不存在");
		}
		String msg = r.any("msg", "content");
		if (msg.isEmpty()) {
			return fail("评论内容不能为空");
		}
		String mid = r.get("mid");
		User u = null;
		// "" or "0" posts as a guest. Any other mid must belong to a live session; otherwise the
		// comment is refused rather than posted as a guest.
		if (!mid.isEmpty() && !"0".equals(mid)) {
			u = db.online(mid);
			if (u == null) {
				return fail("登录已失效");
			}
		}
		JSONObject c = new JSONObject(true);
		c.put("aid", a.getString("id"));
		c.put("uid", u == null ? 0 : u.uid);
		c.put("name", u == null ? null : u.name);
		c.put("msg", msg);
		// Comment times are kept to the minute.
		c.put("dtime", now("yyyy-MM-dd HH:mm"));
		db.comments.add(c);
		return ok("评论成功", "");
	}

	/** The hand-drawn map of an item; "no map" (empty size) when the item has none. */
	JSONObject freehand(Req r) {
		JSONObject m = db.seed.getJSONObject("freehand").getJSONObject(r.get("aid"));
		JSONObject body = new JSONObject(true);
		if (m == null) {
			// Empty strings take the place of the numbers and URLs to mean "no map", and the reply
			// still goes out as success.
			body.put("width", "");
			body.put("height", "");
			body.put("map", "");
			body.put("tiles", "");
			body.put("spots", new JSONArray());
			return success(body);
		}
		body.put("width", m.getIntValue("width"));
		body.put("height", m.getIntValue("height"));
		// The map, tile and audio paths are made absolute for the app.
		body.put("map", r.abs(m.getString("map")));
		body.put("tiles", r.abs(m.getString("tiles")));
		JSONArray spots = new JSONArray();
		for (Object o : m.getJSONArray("spots")) {
			JSONObject s = (JSONObject) o;
			JSONObject spot = new JSONObject(true);
			spot.put("x", s.getIntValue("x"));
			spot.put("y", s.getIntValue("y"));
			spot.put("title", s.getString("title"));
			spot.put("audio", r.abs(s.getString("audio")));
			spots.add(spot);
		}
		body.put("spots", spots);
		return success(body);
	}

	/** The overview map's spots (served at /weinan/weinan.json). */
	JSONObject overview(Req r) {
		JSONArray spots = new JSONArray();
		for (Object o : db.seed.getJSONArray("overview")) {
			JSONObject s = (JSONObject) o;
			JSONObject spot = new JSONObject(true);
			spot.put("x", s.getIntValue("x"));
			spot.put("y", s.getIntValue("y"));
			spot.put("title", s.getString("title"));
			// Each spot's data URL points at freehand for that spot's aid, so opening a spot
			// fetches its own map.
			spot.put("data", r.abs("/app/index.php?m=Publics&c=freehand&aid=" + s.getString("aid")));
			spots.add(spot);
		}
		JSONObject o = new JSONObject(true);
		o.put("spots", spots);
		return o;
	}

	/** The title of the package at file_url (this app's own, or an other-city app's), or null. */
	String download(Req r) {
		String file = r.get("file_url");
		JSONObject own = db.seed.getJSONObject("app_package");
		// The app's own package is checked first, then each item's download_link. An empty
		// file_url never matches either.
		if (!file.isEmpty() && file.equals(own.getString("file_url"))) {
			return own.getString("title");
		}
		for (JSONObject a : db.articles.values()) {
			if (!file.isEmpty() && file.equals(a.getString("download_link"))) {
				return a.getString("title");
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- Travel: photos

	JSONObject allpic(Req r) {
		JSONObject a = db.articles.get(r.get("aid"));
		if (a == null) {
			return fail("文章不存在");
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		// Newest upload first, the same reverse walk as for comments.
		for (int i = db.photos.size() - 1; i >= 0; i--) {
			if (db.photos.get(i).getString("aid").equals(a.getString("id"))) {
				mine.add(db.photos.get(i));
			}
		}
		List<JSONObject> rows = page(mine, r.page(), PHOTO_PAGE);
		JSONArray houtai = Store.arr(a, "imgs");
		// Page 1 still succeeds with only the item's own images and an empty user_pic. Only a
		// later page without user photos, or an item with no images of any kind, fails.
		if (rows.isEmpty() && (r.page() > 1 || houtai.isEmpty())) {
			return fail("暂无图片");
		}
		JSONArray userPic = new JSONArray();
		for (JSONObject p : rows) {
			JSONObject o = new JSONObject(true);
			o.put("url", p.getString("url"));
			o.put("fax", avatar(r, p.getIntValue("uid")));
			User u = db.users.get(p.getIntValue("uid"));
			o.put("name", u == null ? "" : u.name);
			userPic.add(o);
		}
		JSONObject body = new JSONObject(true);
		// The item's own images are sent again with every page of user photos.
		body.put("houtai_count", houtai.size());
		body.put("houtai", houtai);
		body.put("user_pic_count", userPic.size());
		body.put("user_pic", userPic);
		return ok("ok", body);
	}

	JSONObject uploadpic(Req r) {
		User u = db.online(r.get("mid"));
		if (u == null) {
			return fail("请先登录");
		}
		// The item id arrives as arcid here, not aid.
		JSONObject a = db.articles.get(r.get("arcid"));
		Req.Upload f = r.files.get("ori_img");
		if (a == null || f == null || f.bytes.length == 0) {
			return fail("上传失败");
		}
		// One new id names both the photo record and its file, /uploads/user/<id>.jpg.
		int id = db.newPhotoId();
		String url = "/uploads/user/" + id + ".jpg";
		// The uploaded bytes are kept in db.files under that URL.
		db.files.put(url, f.bytes);
		JSONObject p = new JSONObject(true);
		p.put("id", id);
		p.put("uid", u.uid);
		p.put("aid", a.getString("id"));
		p.put("url", url);
		db.photos.add(p);
		JSONObject body = new JSONObject(true);
		// The id is a string in the reply but an int in the stored record.
		body.put("id", String.valueOf(id));
		body.put("url", url);
		return ok("上传成功", body);
	}

	// ---------------------------------------------------------------- Zone: account

	JSONObject changename(Req r) {
		User u = db.online(r.get("mid"));
		if (u == null || r.get("name").isEmpty()) {
			return fail(u == null ? "请先登录" : "昵称不能为空");
		}
		u.name = r.get("name");
		return ok("修改成功", "");
	}

	JSONObject changetel(Req r) {
		User u = db.online(r.get("mid"));
		String tel = r.get("tel");
		if (u == null || tel.isEmpty()) {
			return fail(u == null ? "请先登录" : "手机号不能为空");
		}
		User other = db.userByTel(tel);
		// Reusing the caller's own number is allowed; a number held by another account is refused.
		if (other != null && other != u) {
			return fail("该号码已被占用");
		}
		u.tel = tel;
		return ok("修改成功", "");
	}

	JSONObject changeface(Req r) {
		User u = db.online(r.get("mid"));
		Req.Upload f = r.files.get("ori_img");
		if (u == null || f == null || f.bytes.length == 0) {
			return fail(u == null ? "请先登录" : "没有图片");
		}
		// Only a picture uploaded here (under /uploads/face/) is deleted; a QQ or Weibo picture
		// URL is just replaced.
		if (u.fax.startsWith("/uploads/face/")) {
			db.files.remove(u.fax);
		}
		// A fresh photo id makes every upload a new URL.
		u.fax = "/uploads/face/" + u.uid + "_" + db.newPhotoId() + ".jpg";
		db.files.put(u.fax, f.bytes);
		JSONObject body = new JSONObject(true);
		body.put("fax", r.abs(u.fax));
		return ok("修改成功", body);
	}

	JSONObject myabout(Req r) {
		JSONObject d = db.district(r.get("typeid"));
		if (d == null) {
			return fail("暂无介绍");
		}
		JSONObject body = new JSONObject(true);
		body.put("content", d.getString("content"));
		body.put("img", d.getString("img"));
		return ok("ok", body);
	}

	// ---------------------------------------------------------------- Zone: favourites

	JSONObject addcollect(Req r) {
		User u = db.online(r.get("mid"));
		if (u == null) {
			return fail("请先登录");
		}
		if (!db.articles.containsKey(r.get("aid"))) {
			return fail("文章不存在");
		}
		// Adding an item that is already collected still answers code 1, with "已收藏".
		return db.collectionOf(u).add(r.get("aid")) ? ok("收藏成功", "") : ok("已收藏", "");
	}

	JSONObject mycollect(Req r) {
		User u = db.online(r.get("mid"));
		if (u == null) {
			return reply(0, "请先登录", new JSONArray());
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (String aid : db.collectionOf(u)) {
			JSONObject a = db.articles.get(aid);
			if (a != null && (r.get("typeid").isEmpty() || db.inTypes(a, r.get("typeid")))) {
				// Inserting at the front reverses the collection's iteration order before paging.
				found.add(0, a);
			}
		}
		List<JSONObject> rows = page(found, r.page(), LIST_PAGE);
		if (rows.isEmpty()) {
			return reply(0, "暂无收藏", new JSONArray());
		}
		JSONArray body = new JSONArray();
		for (JSONObject a : rows) {
			JSONObject o = new JSONObject(true);
			o.put("aid", a.getString("id"));
			o.put("title", a.getString("title"));
			o.put("litpic", Store.str(a, "litpic"));
			o.put("description", Store.str(a, "description"));
			body.add(o);
		}
		return ok("ok", body);
	}

	JSONObject delcollect(Req r) {
		User u = db.online(r.get("mid"));
		if (u == null) {
			return fail("请先登录");
		}
		boolean removed = false;
		// aid may list several ids separated by commas. The call succeeds if at least one of them
		// was removed.
		for (String aid : r.get("aid").split(",")) {
			removed |= db.collectionOf(u).remove(aid.trim());
		}
		return removed ? ok("删除成功", "") : fail("删除失败");
	}

	// ---------------------------------------------------------------- Zone: my photos

	JSONObject mypic(Req r) {
		User u = db.online(r.get("mid"));
		if (u == null) {
			return reply(0, "请先登录", new JSONArray());
		}
		List<JSONObject> mine = new ArrayList<JSONObject>();
		// Newest first, then paged; the grouping below only covers the rows on this page.
		for (int i = db.photos.size() - 1; i >= 0; i--) {
			if (db.photos.get(i).getIntValue("uid") == u.uid) {
				mine.add(db.photos.get(i));
			}
		}
		List<JSONObject> rows = page(mine, r.page(), PHOTO_PAGE);
		if (rows.isEmpty()) {
			return reply(0, "暂无图片", new JSONArray());
		}
		// One group per item, in the order of the newest photo of each.
		Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
		for (JSONObject p : rows) {
			JSONArray g = groups.get(p.getString("aid"));
			if (g == null) {
				g = new JSONArray();
				groups.put(p.getString("aid"), g);
			}
			JSONObject img = new JSONObject(true);
			// Under the key "aid", each image carries the photo's own id, which is what delmypic
			// matches.
			img.put("aid", p.getString("id"));
			img.put("url", p.getString("url"));
			g.add(img);
		}
		JSONArray body = new JSONArray();
		for (Map.Entry<String, JSONArray> e : groups.entrySet()) {
			JSONObject o = new JSONObject(true);
			JSONObject a = db.articles.get(e.getKey());
			// An item that is gone shows an empty title, but its photos are still listed.
			o.put("title", a == null ? "" : a.getString("title"));
			o.put("id", e.getKey());
			o.put("image", e.getValue());
			body.add(o);
		}
		return ok("ok", body);
	}

	JSONObject delmypic(Req r) {
		User u = db.online(r.get("mid"));
		if (u == null) {
			return fail("请先登录");
		}
		List<String> ids = new ArrayList<String>();
		for (String id : r.get("aid").split(",")) {
			ids.add(id.trim());
		}
		int removed = 0;
		for (Iterator<JSONObject> it = db.photos.iterator(); it.hasNext();) {
			JSONObject p = it.next();
			// Only the caller's own photos are removed, each together with its stored file.
			if (p.getIntValue("uid") == u.uid && ids.contains(p.getString("id"))) {
				db.files.remove(p.getString("url"));
				it.remove();
				removed++;
			}
		}
		return removed > 0 ? ok("删除成功", "") : fail("删除失败");
	}

	// ---------------------------------------------------------------- Zone: orders

	JSONObject addorder(Req r) {
		String mid = r.get("mid");
		// mid "0" places a guest order with uid 0. Any other mid needs a live session.
		User u = "0".equals(mid) ? null : db.online(mid);
		if (u == null && !"0".equals(mid)) {
			return fail("请先登录");
		}
		String weight = r.get("weight");
		// weight carries the ordered item's id. It is looked up among articles first, then among
		// deals.
		JSONObject item = db.articles.containsKey(weight) ? db.articles.get(weight) : db.deals.get(weight);
		if (item == null) {
			return fail("商品不存在");
		}
		if (r.get("name").isEmpty() || r.get("tel").isEmpty()) {
			return fail("请填写联系人和电话");
		}
		int count;
		double price, total;
		try {
			count = Integer.parseInt(r.get("cartcount"));
			price = Double.parseDouble(r.get("price"));
			// Without pricecount the total is price × count, so 2 × 35.5 is stored as "71".
			total = r.get("pricecount").isEmpty() ? price * count : Double.parseDouble(r.get("pricecount"));
		} catch (NumberFormatException e) {
			return fail("数量或价格不正确");
		}
		if (count < 1 || price < 0) {
			return fail("数量或价格不正确");
		}
		// The identity check makes only deals count stock. If an article and a deal share the id,
		// the article wins and no stock is taken.
		if (db.deals.get(weight) == item) {
			// For example, number 10 with seller_number 8 leaves 2, so a count of 3 is refused.
			int left = item.getIntValue("number") - item.getIntValue("seller_number");
			if (count > left) {
				return fail("库存不足");
			}
			item.put("seller_number", item.getIntValue("seller_number") + count);
			item.put("join_number", item.getIntValue("join_number") + 1);
		}
		JSONObject o = new JSONObject(true);
		String oid = db.newOid();
		o.put("oid", oid);
		o.put("uid", u == null ? 0 : u.uid);
		// These fields are copied from the request as they are, with no checks.
		for (String k : new String[] { "title", "paytype", "totaltypeid", "firsttime", "lasttime", "tel", "cardid",
				"days", "ip", "weight", "typeid", "id" }) {
			o.put(k, r.get(k));
		}
		o.put("username", r.get("name"));
		o.put("cartcount", String.valueOf(count));
		o.put("price", money(price));
		o.put("pricecount", money(total));
		// State "0" is unpaid; markPaid sets "1" and backoutOrder sets "7".
		o.put("state", "0");
		o.put("stime", now("yyyy-MM-dd HH:mm:ss"));
		db.orders.add(o);
		// The app reads the new order number from message.
		JSONObject body = new JSONObject(true);
		body.put("oid", oid);
		return ok(oid, body);
	}

	private List<JSONObject> ordersOf(User u, String pid) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		// Newest first. An empty pid gives all of the user's orders; otherwise only those whose
		// totaltypeid equals pid.
		for (int i = db.orders.size() - 1; i >= 0; i--) {
			JSONObject o = db.orders.get(i);
			if (o.getIntValue("uid") == u.uid && (pid.isEmpty() || pid.equals(o.getString("totaltypeid")))) {
				found.add(o);
			}
		}
		return found;
	}

	private JSONObject orderRow(Req r, JSONObject o, boolean details) {
		String weight = o.getString("weight");
		JSONObject item = db.articles.containsKey(weight) ? db.articles.get(weight) : db.deals.get(weight);
		JSONObject group = db.packageGroupOf(o.getString("id"));
		JSONObject row = new JSONObject(true);
		row.put("dpname", item == null ? "" : item.getString("title"));
		row.put("tcname", o.getString("title"));
		// tcinfo is the package group's name when the order's id names a package, otherwise the
		// item's description.
		row.put("tcinfo", group != null ? group.getString("typename") : item == null ? "" : Store.str(item, "description"));
		if (details) {
			// In detail rows the unit price goes under shorttitle and the total under priceCount.
			row.put("shorttitle", o.getString("price"));
			row.put("priceCount", o.getString("pricecount"));
		} else {
			row.put("price", o.getString("price"));
		}
		for (String k : new String[] { "tel", "stime", "username", "cartcount", "firsttime", "lasttime", "totaltypeid",
				"cardid", "state" }) {
			row.put(k, o.getString(k));
		}
		row.put("id", weight);
		row.put("oid", o.getString("oid"));
		if (details) {
			row.put("days", o.getString("days"));
			row.put("litpic", item == null ? "" : r.abs(Store.str(item, "litpic")));
			row.put("description", item == null ? "" : Store.str(item, "description"));
		}
		return row;
	}

	private JSONObject orders(Req r, String pid, int size, boolean details) {
		User u = db.online(r.get("mid"));
		if (u == null) {
			return reply(0, "请先登录", new JSONArray());
		}
		List<JSONObject> rows = page(ordersOf(u, pid), r.page(), size);
		if (rows.isEmpty()) {
			return reply(0, "暂无订单", new JSONArray());
		}
		JSONArray body = new JSONArray();
		for (JSONObject o : rows) {
			body.add(orderRow(r, o, details));
		}
		return ok("ok", body);
	}

	JSONObject myorder(Req r) {
		return orders(r, "", LIST_PAGE, false);
	}

	/** The user's orders of one category (pid). */
	JSONObject orderdetails(Req r) {
		return orders(r, r.get("pid"), ORDER_PAGE, true);
	}

	/** Cancels an unpaid order; the member id comes as "userid". */
	JSONObject delorder(Req r) {
		JSONObject o = db.order(r.get("oid"));
		String userid = r.get("userid");
		User u = db.online(userid);
		// A logged-in caller must own the order. The userid "0" may cancel only guest orders (uid
		// 0). Any other userid is refused.
		boolean owner = o != null && (u != null ? o.getIntValue("uid") == u.uid : "0".equals(userid) && o.getIntValue("uid") == 0);
		// Only unpaid orders (state "0") can be cancelled.
		if (!owner || !"0".equals(o.getString("state"))) {
			return fail("取消订单失败");
		}
		db.orders.remove(o);
		// Cancelling a deal order gives its count back to stock and takes one off join_number,
		// never going below 0.
		JSONObject deal = db.deals.get(o.getString("weight"));
		if (deal != null) {
			deal.put("seller_number", Math.max(0, deal.getIntValue("seller_number") - o.getIntValue("cartcount")));
			deal.put("join_number", Math.max(0, deal.getIntValue("join_number") - 1));
		}
		return ok("取消订单成功", "");
	}

	/** Asks for a refund of a paid order: the state becomes 7 (refund pending). */
	JSONObject backoutOrder(Req r) {
		User u = db.online(r.get("mid"));
		JSONObject o = db.order(r.get("oid"));
		// Only the owner's paid orders (state "1") can ask for a refund.
		if (u == null || o == null || o.getIntValue("uid") != u.uid || !"1".equals(o.getString("state"))) {
			return fail("申请退款失败");
		}
		o.put("state", "7");
		return ok("申请退款成功", "");
	}

	/** Whether an order can still be paid. */
	JSONObject checkoid(Req r) {
		JSONObject o = db.order(r.get("oid"));
		return o != null && "0".equals(o.getString("state")) ? ok("ok", "") : fail("订单无效");
	}

	/** The booking notice of an ordered item. */
	JSONObject selectOrder(Req r) {
		JSONObject a = db.articles.get(r.get("aid"));
		JSONObject d = db.deals.get(r.get("aid"));
		if (a == null && d == null) {
			return reply(0, "暂无须知", new JSONArray());
		}
		JSONObject o = new JSONObject(true);
		// In a notice, each literal backslash-n pair becomes <br/>; a deal sends its body
		// unchanged.
		o.put("body", a != null ? Store.str(a, "notice").replace("\\n", "<br/>") : Store.str(d, "body"));
		JSONArray body = new JSONArray();
		body.add(o);
		return ok("ok", body);
	}

	/** The payment gateway's transaction number for an unpaid order. */
	JSONObject payOrder(Req r) {
		JSONObject o = db.order(r.get("oid"));
		JSONObject g = new JSONObject(true);
		if (o == null || !"0".equals(o.getString("state"))) {
			g.put("respCode", "01");
			// respMsg is URL-encoded UTF-8.
			g.put("respMsg", encode("订单不存在或已支付"));
			g.put("qid", "");
			return g;
		}
		// The transaction number is a yyyyMMddHHmmss timestamp, then the oid's last four
		// characters, then "000". It is also stored on the order as qid.
		String tn = now("yyyyMMddHHmmss") + o.getString("oid").substring(o.getString("oid").length() - 4) + "000";
		o.put("qid", tn);
		g.put("respCode", "00");
		g.put("respMsg", encode("成功"));
		g.put("qid", tn);
		return g;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires every runtime to support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- flash sale

	/** Minutes since midnight of an "HH:MM" slot. */
	private static int minutes(String hhmm) {
		String[] p = hhmm.split(":");
		// For example, "09:30" gives 9 × 60 + 30 = 570.
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	private static int nowMinutes() {
		Calendar c = Calendar.getInstance();
		// The server's local time, to the minute.
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	/** "1" today, "2" tomorrow (the last value sent wins). */
	private static int day(Req r) {
		return "2".equals(r.get("day")) ? 2 : 1;
	}

	/** do = not started, doing = on sale, none = sold out. */
	private static String status(JSONObject d) {
		// A sold-out deal is "none" whatever its time. A deal for day 2 is never "doing".
		if (d.getIntValue("seller_number") >= d.getIntValue("number")) {
			return "none";
		}
		return d.getIntValue("day") == 1 && minutes(d.getString("time")) <= nowMinutes() ? "doing" : "do";
	}

	private JSONObject dealItem(Req r, JSONObject d) {
		JSONObject i = new JSONObject(true);
		i.put("id", d.getString("id"));
		i.put("litpic", r.abs(d.getString("litpic")));
		i.put("title", d.getString("title"));
		i.put("description", d.getString("description"));
		i.put("number", String.valueOf(d.getIntValue("number")));
		i.put("market_price_formated", "¥" + money(d.getDoubleValue("market_price")));
		i.put("price_formated", "¥" + money(d.getDoubleValue("price")));
		i.put("starttime", d.getString("time"));
		// Every deal ends at 23:59.
		i.put("endtime", "23:59");
		i.put("max_buy", String.valueOf(d.getIntValue("max_buy")));
		i.put("join_number", String.valueOf(d.getIntValue("join_number")));
		i.put("site", d.getString("site"));
		i.put("typeid", d.getString("typeid"));
		i.put("time_formated", d.getString("time"));
		i.put("seller_number", String.valueOf(d.getIntValue("seller_number")));
		i.put("status", status(d));
		return i;
	}

	private List<JSONObject> dealsOf(int day, String time, String city) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject d : db.deals.values()) {
			// An empty time means any slot.
			if (d.getIntValue("day") == day && (time.isEmpty() || time.equals(d.getString("time"))) && Store.inCity(d, city)) {
				found.add(d);
			}
		}
		return found;
	}

	/** The day's time slots, each "即将开抢" (upcoming) or "抢购进行中" (running). */
	JSONObject purchaseTime(Req r) {
		JSONArray body = new JSONArray();
		for (Object o : db.seed.getJSONObject("purchase").getJSONArray("slots")) {
			JSONObject s = new JSONObject(true);
			s.put("time_formated", o);
			// A slot is running once its time has passed today. Tomorrow's slots are always
			// upcoming.
			s.put("state", day(r) == 1 && minutes((String) o) <= nowMinutes() ? "抢购进行中" : "即将开抢");
			body.add(s);
		}
		return success(body);
	}

	/** The deals of one slot of a day. */
	JSONObject purchaseList(Req r) {
		JSONArray body = new JSONArray();
		// The city filter comes from address_id.
		for (JSONObject d : page(dealsOf(day(r), r.get("time"), r.get("address_id")), r.page(), LIST_PAGE)) {
			body.add(dealItem(r, d));
		}
		return success(body);
	}

	/** A day's page: the clock, whether the sale runs, banner pictures and a page of deals. */
	JSONObject purchaseDetailsList(Req r) {
		int day = day(r);
		List<JSONObject> all = dealsOf(day, "", r.get("address_id"));
		String start = "";
		// The earliest slot is looked up over deals of every city, while the list is filtered by
		// address_id. With 10:00 and 08:30 the start is 08:30; with no deals it is 00:00.
		for (JSONObject d : dealsOf(day, "", "")) {
			if (start.isEmpty() || minutes(d.getString("time")) < minutes(start)) {
				start = d.getString("time");
			}
		}
		if (start.isEmpty()) {
			start = "00:00";
		}
		JSONObject timeinfo = new JSONObject(true);
		timeinfo.put("currenttime", now("yyyy-MM-dd HH:mm:ss"));
		timeinfo.put("starttime", start + ":00");
		JSONArray grub = new JSONArray();
		for (Object o : db.seed.getJSONObject("purchase").getJSONArray("banner")) {
			grub.add(r.abs((String) o));
		}
		JSONArray list = new JSONArray();
		for (JSONObject d : page(all, r.page(), LIST_PAGE)) {
			list.add(dealItem(r, d));
		}
		JSONObject body = new JSONObject(true);
		body.put("timeinfo", timeinfo);
		// The day is running once its earliest slot has passed.
		body.put("state", day == 1 && minutes(start) <= nowMinutes() ? "抢购进行中" : "即将开抢");
		body.put("grub", grub);
		body.put("list", list);
		return success(body);
	}

	/** Deals of both days whose title or description holds the keywords. */
	JSONObject purchaseSearch(Req r) {
		String kw = r.get("keywords");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject d : db.deals.values()) {
			// Empty keywords match every deal, since any string contains "".
			if (d.getString("title").contains(kw) || d.getString("description").contains(kw)) {
				found.add(d);
			}
		}
		JSONArray body = new JSONArray();
		for (JSONObject d : page(found, r.page(), LIST_PAGE)) {
			JSONObject i = dealItem(r, d);
			// This flag counts differently from the request's day: "0" means today and "1" means
			// tomorrow.
			i.put("day", d.getIntValue("day") == 1 ? "0" : "1");
			body.add(i);
		}
		return success(body);
	}

	/** One deal. Prices carry the currency sign, which the booking screens cut off. */
	JSONObject purchaseDetails(Req r) {
		JSONObject d = db.deals.get(r.get("article_id"));
		if (d == null) {
			return failure("商品不存在");
		}
		JSONObject b = new JSONObject(true);
		b.put("state", status(d));
		b.put("time_formated", d.getString("time"));
		JSONArray relative = new JSONArray();
		JSONArray imgList = new JSONArray();
		for (Object o : Store.arr(d, "imgs")) {
			// Each image appears twice: as a plain URL in relative_info and as {src} in img_list.
			relative.add(r.abs((String) o));
			JSONObject src = new JSONObject(true);
			src.put("src", r.abs((String) o));
			imgList.add(src);
		}
		b.put("relative_info", relative);
		b.put("img_list", imgList);
		b.put("title", d.getString("title"));
		b.put("description", d.getString("description"));
		b.put("market_price", "¥" + money(d.getDoubleValue("market_price")));
		b.put("price", "¥" + money(d.getDoubleValue("price")));
		b.put("number", String.valueOf(d.getIntValue("number")));
		b.put("body", d.getString("body"));
		b.put("site", d.getString("site"));
		b.put("totaltypeid", d.getString("totaltypeid"));
		b.put("typeid", d.getString("typeid"));
		b.put("use_time_formated", d.getString("use_time"));
		b.put("overtime", d.getString("overtime"));
		b.put("phone", d.getString("phone"));
		return success(b);
	}

	// ---------------------------------------------------------------- for tests

	/** Marks an order paid, as the payment gateway's notice would (there is none here). */
	boolean markPaid(String oid) {
		JSONObject o = db.order(oid);
		// Only an unpaid order can be marked paid. It answers false when the order is unknown or
		// already past state "0".
		if (o == null || !"0".equals(o.getString("state"))) {
			return false;
		}
		o.put("state", "1");
		return true;
	}
}
