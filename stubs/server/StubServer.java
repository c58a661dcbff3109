package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.ServerState.User;

/**
 * Stand-in for the app's HTTP server (the real one cannot be had). Plain JDK HTTP server on
 * 127.0.0.1: the app's fixed hosts (203.0.113.10:1015, 203.0.113.1:1015) reach it through the
 * JVM proxy setting (http.proxyHost / http.proxyPort), so it takes the path from the request URI
 * whatever the host. It answers the POST /api/* calls (Api), the web pages the app opens in
 * Brand and the files whose URLs it hands out (/img/…, /files/…), all from the state it keeps
 * (ServerState, initial data in /server/initial-data.json). Request signs are not checked.
 * Start: {@code java -cp <class path> server.StubServer <port>}; in tests {@link #start(int)}.
 */
public class StubServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final HttpServer http;
	private final ServerState state;
	private final Api api;

	private StubServer(int port) throws IOException {
		state = new ServerState();
		api = new Api(state);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
	}

	/** Starts a server on 127.0.0.1 at this port (0 = any free port). */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.http.start();
		return s;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The state, for tests: add a card, set a balance, read the last code. */
	public ServerState state() {
		return state;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
		System.out.println("[server] stand-in for the app's HTTP server on 127.0.0.1:" + s.getPort()
				+ " (use -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort() + ")");
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/api/")) {
				String ua = ex.getRequestHeaders().getFirst("User-Agent");
				JsonObject r;
				synchronized (state) {
					try {
						r = api.call(path.substring(5), form(new String(body, StandardCharsets.UTF_8)), ua == null ? "" : ua);
					} catch (Exception e) {
						r = Api.err("请求数据有误：" + e.getMessage());
					}
				}
				System.out.println("[server] " + path + " -> " + (r == null ? "404" : r.get("errcode") + " " + r.get("errmsg").getAsString()));
				send(ex, r == null ? 404 : 200, "application/json; charset=utf-8", ascii(GSON.toJson(r == null ? Api.err("没有这个接口") : r)));
				return;
			}
			byte[] file;
			synchronized (state) {
				file = state.files.get(path);
			}
			if (file != null) {
				String type = path.endsWith(".wav") ? "audio/wav" : path.endsWith(".apk") ? "application/vnd.android.package-archive"
						: file.length > 0 && file[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
				send(ex, 200, type, file);
				return;
			}
			String html;
			synchronized (state) {
				html = page(path, form(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery()));
			}
			send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", html == null ? html("404", "页面不存在") : html);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		}
	}

	/** The web pages of the app's Brand screen, computed from the state; null if unknown. */
	private String page(String path, Map<String, String> q) {
		String[] seg = path.substring(1).split("/");
		JsonObject d = state.data;
		if (path.startsWith("/wap/rule/") || path.startsWith("/wap/page/")) {
			JsonElement t = d.getAsJsonObject(seg[1].equals("rule") ? "rules" : "pages")
					.get(seg[1].equals("rule") ? kv(seg, 2, "type") : seg[seg.length - 1]);
			return t == null ? null : html(t.getAsJsonArray().get(0).getAsString(), esc(t.getAsJsonArray().get(1).getAsString()));
		}
		if (path.startsWith("/sync/cdr/") || path.startsWith("/sm/index/") || path.startsWith("/userwap/shop/index/")) {
			User u = state.users.get(path.startsWith("/sync/") ? kv(seg, 2, "username") : kv(seg, path.startsWith("/sm/") ? 2 : 3, "u"));
			if (u == null)
				return html("提示", "用户不存在，请重新登录");
			StringBuilder b = new StringBuilder();
			if (path.startsWith("/sync/")) {
				List<Map<String, String>> l = new ArrayList<Map<String, String>>(state.records("callback"));
				for (int i = l.size() - 1; i >= 0; i--)
					if (l.get(i).get("username").equals(u.phone))
						b.append("<li>").append(ServerState.date(Long.parseLong(l.get(i).get("time")) * 1000, "yyyy-MM-dd HH:mm:ss"))
								.append(" 回拨 ").append(esc(l.get(i).get("callnum"))).append("</li>");
				return html("话单查询", "账号：" + u.phone + "<ul>" + (b.length() == 0 ? "<li>暂无回拨记录</li>" : b) + "</ul>");
			}
			if (path.startsWith("/sm/")) {
				JsonObject a = d.getAsJsonObject("account");
				return html("资费说明", "账号：" + u.phone + "，余额 " + ServerState.money(u.balance) + " 元，" + (u.isVip() ? "VIP" : "普通用户")
						+ "<p>回拨通话每分钟 " + esc(a.get("rate1").getAsString()) + " 元；长途每分钟 " + esc(a.get("rate2").getAsString())
						+ " 元。</p><p>VIP每" + d.get("vipDays").getAsInt() + "天 " + esc(a.get("vip1NeedMoney").getAsString()) + " 元。</p>");
			}
			for (JsonElement g : d.getAsJsonArray("gifts"))
				b.append("<li>").append(esc(g.getAsJsonObject().get("name").getAsString())).append("：")
						.append(esc(g.getAsJsonObject().get("point").getAsString())).append(" 金币</li>");
			return html("金币兑换", "账号：" + u.phone + "，金币 " + u.gold + " 个<ul>" + b + "</ul>");
		}
		if (path.equals("/sync/shop")) {
			double[] here = lngLat(Api.p(q, "location"));
			StringBuilder b = new StringBuilder();
			List<JsonObject> places = new ArrayList<JsonObject>();
			for (JsonElement e : d.getAsJsonArray("places")) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				if (here != null)
					o.addProperty("dis", distance(here, new double[] { o.get("x").getAsDouble(), o.get("y").getAsDouble() }));
				int i = 0;
				while (i < places.size() && o.has("dis") && places.get(i).get("dis").getAsLong() <= o.get("dis").getAsLong())
					i++;
				places.add(o.has("dis") ? i : places.size(), o);
			}
			for (JsonObject o : places)
				b.append("<li>").append(esc(o.get("name").getAsString())).append("，").append(esc(o.get("addr").getAsString()))
						.append("，电话 ").append(esc(o.get("tel").getAsString()))
						.append(o.has("dis") ? "，距离 " + o.get("dis").getAsLong() + " 米" : "").append("</li>");
			return html("附近商家", (here != null ? "" : "尚未定位，按默认顺序显示。") + "<ul>" + b + "</ul>");
		}
		if (path.startsWith("/sync/mzagentgoto/")) {
			JsonObject a = state.agent;
			if (!kv(seg, 2, "username").equals(a.get("username").getAsString()) || !kv(seg, 2, "password").equals(a.get("password").getAsString()))
				return html("代理商平台", "账号或密码错误");
			String type = kv(seg, 2, "type");
			StringBuilder b = new StringBuilder("代理商：" + esc(a.get("username").getAsString()) + "，余额 " + state.agentBalance() + " 元<ul>");
			if (type.equals("users"))
				for (User u : state.users.values())
					b.append("<li>").append(u.phone).append(" ").append(esc(u.name)).append(" 余额 ").append(ServerState.money(u.balance))
							.append(u.isVip() ? " VIP" : "").append("</li>");
			else if (type.equals("bill") || type.equals("transfercardlog"))
				for (Map<String, String> m : state.records("moneyPay"))
					b.append("<li>").append(ServerState.date(Long.parseLong(m.get("time")) * 1000, "yyyy-MM-dd HH:mm")).append(" 为 ")
							.append(m.get("username")).append(" 充值 ").append(m.get("money")).append(" 元</li>");
			else if (type.equals("querycard") || type.equals("cardlist"))
				for (Map.Entry<String, String[]> c : state.cards.entrySet())
					b.append("<li>卡号 ").append(esc(c.getKey())).append(" 面值 ").append(c.getValue()[1])
							.append(c.getValue()[2].isEmpty() ? " 未使用" : " 已充值到 " + c.getValue()[2]).append("</li>");
			else
				b.append("<li>此功能请在代理商后台电脑端操作</li>");
			return html("代理商平台：" + esc(type), b + "</ul>");
		}
		return null;
	}

	/** The value after {@code key} in a path of key/value pairs starting at segment {@code from}. */
	private static String kv(String[] seg, int from, String key) {
		for (int i = from; i + 1 < seg.length; i += 2)
			if (seg[i].equals(key))
				return seg[i + 1];
		return "";
	}

	/** A "lng,lat" location as {lng, lat}, or null if it is not one. */
	static double[] lngLat(String location) {
		String[] ll = location.split(",");
		return ll.length == 2 && ll[0].matches("-?[0-9.]+") && ll[1].matches("-?[0-9.]+")
				? new double[] { Double.parseDouble(ll[0]), Double.parseDouble(ll[1]) } : null;
	}

	/** Metres between two {lng, lat} points. */
	static long distance(double[] from, double[] to) {
		double r = Math.PI / 180, a = Math.pow(Math.sin((to[1] - from[1]) * r / 2), 2)
				+ Math.cos(from[1] * r) * Math.cos(to[1] * r) * Math.pow(Math.sin((to[0] - from[0]) * r / 2), 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
				+ esc(title) + "</h3>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "<br>");
	}

	/** A form body or query: Volley ends every param with '&'. */
	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty())
				m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
		return m;
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/**
	 * JSON with every non-ASCII char as a \\u escape: the server's header name reaches Volley as
	 * "Content-type", which Volley 1.0 does not find, so it decodes the body as ISO-8859-1.
	 */
	private static String ascii(String json) {
		StringBuilder b = new StringBuilder(json.length());
		for (char c : json.toCharArray())
			b.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return b.toString();
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
