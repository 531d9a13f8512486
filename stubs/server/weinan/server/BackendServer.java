/*
 * Stand-in for the travel app's backend server (the PHP site behind
 * <server>/app/index.php?m=<module>&c=<action>, its file server for /uploads/* and the overview
 * map's spot list). Plain Java on the JDK's com.sun.net.httpserver and fastjson; it listens on
 * 127.0.0.1 only. It routes on the query's m and c (GET or form/multipart POST), keeps users,
 * their login ids, orders, favourites, comments and photos in memory, and serves the content of
 * stubs/server/seed.json. Tests start it in-process; for a run: java weinan.server.BackendServer [port].
 */
package weinan.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {

	/** Path of the overview map's spot list. */
	public static final String OVERVIEW_PATH = "/weinan/weinan.json";

	private interface Action {
		JSONObject run(Req r);
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store db;
	private final Api api;
	private final Map<String, Action> routes = new HashMap<String, Action>();
	private final Map<String, byte[]> generated = new HashMap<String, byte[]>();

	private BackendServer(int port) throws IOException {
		db = new Store();
		api = new Api(db);
		route();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.start();
	}

	/** The server that start made last (tests reach the one AppTestBase started). */
	public static BackendServer last;

	/** Starts a server on 127.0.0.1:port (0 picks a free port); a port in use throws BindException. */
	public static BackendServer start(int port) throws IOException {
		return last = new BackendServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Marks an order paid, standing for the payment gateway's notice; for tests. */
	public boolean markPaid(String oid) {
		synchronized (db) {
			return api.markPaid(oid);
		}
	}

	/** Sets the app version that the server offers (Publics/index "version"); for tests. */
	public void setVersion(String version) {
		synchronized (db) {
			db.seed.put("version", version);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		BackendServer s = start(port);
		System.out.println("backend stand-in listening on http://127.0.0.1:" + s.port() + "/app/index.php");
	}

	private void route() {
		final Api a = api;
		routes.put("Passport/register", a::register);
		routes.put("Passport/login", a::login);
		routes.put("Passport/change", a::change);
		routes.put("Passport/isonline", a::isonline);
		routes.put("Passport/login_out", a::loginOut);
		routes.put("Passport/login_qq", a::loginQq);
		routes.put("Passport/login_weibo", a::loginWeibo);
		routes.put("Publics/index", a::index);
		routes.put("Publics/grub", a::grub);
		routes.put("Publics/column", a::column);
		routes.put("Publics/walk", a::walk);
		routes.put("Publics/around", a::around);
		routes.put("Publics/search", a::search);
		routes.put("Publics/article_info", a::articleInfo);
		routes.put("Publics/walkinfo", a::walkinfo);
		routes.put("Publics/addcomment", a::addcomment);
		routes.put("Publics/freehand", a::freehand);
		routes.put("Travel/allpic", a::allpic);
		routes.put("Travel/uploadpic", a::uploadpic);
		routes.put("Zone/addcollect", a::addcollect);
		routes.put("Zone/mycollect", a::mycollect);
		routes.put("Zone/delcollect", a::delcollect);
		routes.put("Zone/changename", a::changename);
		routes.put("Zone/changetel", a::changetel);
		routes.put("Zone/changeface", a::changeface);
		routes.put("Zone/mypic", a::mypic);
		routes.put("Zone/delmypic", a::delmypic);
		routes.put("Zone/myabout", a::myabout);
		routes.put("Zone/select_order", a::selectOrder);
		routes.put("Zone/myorder", a::myorder);
		routes.put("Zone/delorder", a::delorder);
		routes.put("Zone/backoutOrder", a::backoutOrder);
		routes.put("Zone/addorder", a::addorder);
		routes.put("Zone/pay_order", a::payOrder);
		// The calls that Const names by getter (getOrderDetails, getOid, and the flash-sale family).
		routes.put("Zone/orderdetails", a::orderdetails);
		routes.put("Zone/checkoid", a::checkoid);
		routes.put("Purchase/time", a::purchaseTime);
		routes.put("Purchase/list", a::purchaseList);
		routes.put("Purchase/detailslist", a::purchaseDetailsList);
		routes.put("Purchase/search", a::purchaseSearch);
		routes.put("Purchase/details", a::purchaseDetails);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex);
			synchronized (db) {
				if (r.path.equals("/app/index.php") || r.path.equals("/app/index.php/")) {
					String key = r.get("m") + "/" + r.get("c");
					if (key.equals("Publics/download")) {
						String app = api.download(r);
						if (app == null) {
							json(ex, 404, notFound("no such file"));
						} else {
							String name = r.get("file_url").substring(r.get("file_url").lastIndexOf('/') + 1);
							ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
							send(ex, 200, "application/vnd.android.package-archive", Media.apk(app));
						}
						return;
					}
					Action action = routes.get(key);
					if (action == null) {
						json(ex, 404, notFound("unknown m/c: " + key));
					} else {
						json(ex, 200, action.run(r));
					}
				} else if (r.path.equals(OVERVIEW_PATH)) {
					json(ex, 200, api.overview(r));
				} else if (r.path.startsWith("/uploads/")) {
					file(ex, r.path);
				} else if (r.path.startsWith("/see/") && db.articles.containsKey(r.path.substring(5))) {
					JSONObject a = db.articles.get(r.path.substring(5));
					String html = "<html><head><meta charset=\"utf-8\"><title>" + a.getString("title") + "</title></head><body><h1>"
							+ a.getString("title") + "</h1>" + Store.str(a, "content") + "</body></html>";
					send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
				} else {
					json(ex, 404, notFound("not found: " + r.path));
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			JSONObject o = notFound(String.valueOf(e));
			o.put("code", 500);
			json(ex, 500, o);
		} finally {
			ex.close();
		}
	}

	private static JSONObject notFound(String message) {
		JSONObject o = new JSONObject(true);
		o.put("code", 404);
		o.put("message", message);
		o.put("body", "");
		return o;
	}

	/** Uploaded bytes, else a generated picture (or silence for .mp3). */
	private void file(HttpExchange ex, String path) throws IOException {
		byte[] bytes = db.files.get(path);
		if (bytes != null) {
			send(ex, 200, "image/jpeg", bytes);
			return;
		}
		boolean mp3 = path.endsWith(".mp3");
		bytes = generated.get(path);
		if (bytes == null) {
			bytes = mp3 ? Media.mp3() : path.startsWith("/uploads/freehand/") ? Media.png(path, 512, 512) : Media.png(path, 160, 120);
			generated.put(path, bytes);
		}
		send(ex, 200, mp3 ? "audio/mpeg" : "image/png", bytes);
	}

	private static void json(HttpExchange ex, int status, JSONObject o) throws IOException {
		byte[] b = JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
				.getBytes(StandardCharsets.UTF_8);
		send(ex, status, "application/json; charset=UTF-8", b);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
