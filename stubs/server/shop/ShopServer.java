// Stand-in for the shop server: a small HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1:80
// with an in-memory store seeded from stubs/shop-data.json. stubs/hosts points the app's hosts
// (shop.example, shop-banner.example, app.example, v.juhe.cn) at it. Every answer is computed from
// the request and the store; replies are always HTTP 200, "error":"" meaning success.
package shop;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ShopServer {

	public interface Endpoint {
		Object answer(Map<String, String> params);
	}

	private static HttpServer server;
	/** Tables by name, each a list of flat rows of strings. */
	public static Map<String, List<Map<String, String>>> store;
	private static final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private static final Gson gson = new Gson();

	/** Starts the server once per JVM (a second start finds the port taken and keeps the first). */
	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		reset();
		register();
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		} catch (BindException e) {
			return;
		}
		server.createContext("/", ShopServer::handle);
		server.start();
	}

	/** Reloads the store from the data file. */
	public static synchronized void reset() throws Exception {
		File file = new File(System.getProperty("shop.data", "stubs/shop-data.json"));
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			store = gson.fromJson(in, new TypeToken<LinkedHashMap<String, List<Map<String, String>>>>() {
			}.getType());
		}
	}

	private static void register() {
		// Home list: from is an offset, to a row count; nowdt is the server's time.
		endpoints.put("/api/activity/get", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> row : page(table("activity"), p)) {
				Map<String, String> r = new LinkedHashMap<String, String>(row);
				r.put("nowdt", now());
				rows.add(r);
			}
			return list(rows, table("activity").size());
		});
		endpoints.put("/api/banner/get", p -> list(table("banner"), table("banner").size()));
	}

	public static List<Map<String, String>> table(String name) {
		List<Map<String, String>> rows = store.get(name);
		if (rows == null) {
			rows = new ArrayList<Map<String, String>>();
			store.put(name, rows);
		}
		return rows;
	}

	/** rows[from : from + to], both read as numbers; a missing "to" means all rows. */
	static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> p) {
		int from = Math.max(0, number(p.get("from"), 0));
		int to = number(p.get("to"), rows.size());
		int end = Math.min(rows.size(), from + Math.max(0, to));
		return from >= end ? new ArrayList<Map<String, String>>() : rows.subList(from, end);
	}

	static Map<String, Object> list(List<Map<String, String>> rows, int count) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("count", count);
		reply.put("data", rows);
		reply.put("error", "");
		return reply;
	}

	static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body;
			String type = "application/json; charset=utf-8";
			if (path.startsWith("/img/")) {
				body = image(path);
				type = "image/png";
			} else {
				Map<String, String> params = new HashMap<String, String>();
				parse(ex.getRequestURI().getRawQuery(), params);
				String ctype = ex.getRequestHeaders().getFirst("Content-Type");
				byte[] in = ex.getRequestBody().readAllBytes();
				if (ctype == null || ctype.startsWith("application/x-www-form-urlencoded"))
					parse(new String(in, StandardCharsets.UTF_8), params);
				Endpoint e = endpoints.get(path);
				Object reply;
				synchronized (ShopServer.class) {
					reply = e == null ? error("未知接口 " + path) : e.answer(params);
				}
				body = (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	static Map<String, String> error(String text) {
		Map<String, String> reply = new LinkedHashMap<String, String>();
		reply.put("error", text);
		return reply;
	}

	private static void parse(String query, Map<String, String> into) throws Exception {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** /img/NAME.png: a plain picture whose colour follows the name, so different images differ. */
	private static byte[] image(String path) throws Exception {
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
		g.fillRect(0, 0, 200, 100);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
