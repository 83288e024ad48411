// Stand-in for the shop server: a small HTTP server (JDK com.sun.net.httpserver) on port 80 of the
// address shop.example resolves to (127.0.0.1 by stubs/hosts), with an in-memory store seeded from
// the data files in stubs/data/ (one per area; tables of the same name are joined). Each area's
// endpoints are in a class beside this one (AccountApi, HomeApi, ...). stubs/hosts points the app's hosts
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ShopServer {

	public interface Endpoint {
		Object answer(Map<String, String> params);
	}

	private static HttpServer server;
	/** Tables by name, each a list of flat rows of strings. */
	public static Map<String, List<Map<String, String>>> store;
	static final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	/** Uploaded files by path (/img/up/N.png), served back like the other pictures. */
	static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private static final Gson gson = new Gson();

	/** Starts the server once per JVM (a second start finds the port taken and keeps the first). */
	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		reset();
		register();
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("shop.example"), 80), 50);
		} catch (BindException e) {
			return;
		}
		server.createContext("/", ShopServer::handle);
		server.start();
	}

	/** Reloads the store from the data files, in name order. */
	public static synchronized void reset() throws Exception {
		store = new LinkedHashMap<String, List<Map<String, String>>>();
		uploads.clear();
		File[] files = new File(System.getProperty("shop.data", "stubs/data")).listFiles((d, n) -> n.endsWith(".json"));
		Arrays.sort(files);
		for (File file : files)
			try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				Map<String, List<Map<String, String>>> tables = gson.fromJson(in,
						new TypeToken<LinkedHashMap<String, List<Map<String, String>>>>() {
						}.getType());
				for (Map.Entry<String, List<Map<String, String>>> t : tables.entrySet())
					for (Map<String, String> row : t.getValue())
						table(t.getKey()).add(new LinkedHashMap<String, String>(row));
			}
	}

	private static void register() {
		AccountApi.register();
		HomeApi.register();
		GoodsApi.register();
		BagApi.register();
		WalletApi.register();
		OrderApi.register();
		TrialApi.register();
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

	/** The first row of a table whose column holds the value, or null. */
	public static Map<String, String> find(String table, String column, String value) {
		for (Map<String, String> row : table(table))
			if (value != null && value.equals(row.get(column)))
				return row;
		return null;
	}

	/** Adds a row with the next numeric id in the id column and returns it. */
	static Map<String, String> insert(String table, String idColumn, Map<String, String> row) {
		int max = 0;
		for (Map<String, String> r : table(table))
			max = Math.max(max, number(r.get(idColumn), 0));
		row.put(idColumn, (max + 1) + "");
		table(table).add(row);
		return row;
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
			if (uploads.containsKey(path)) {
				body = uploads.get(path);
			} else if (path.startsWith("/img/")) {
				body = image(path);
				type = "image/png";
			} else {
				Map<String, String> params = new HashMap<String, String>();
				parse(ex.getRequestURI().getRawQuery(), params);
				String ctype = ex.getRequestHeaders().getFirst("Content-Type");
				byte[] in = ex.getRequestBody().readAllBytes();
				if (ctype == null || ctype.startsWith("application/x-www-form-urlencoded"))
					parse(new String(in, StandardCharsets.UTF_8), params);
				else if (ctype.startsWith("multipart/form-data"))
					multipart(in, ctype.substring(ctype.indexOf("boundary=") + 9), params);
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

	static Map<String, String> ok() {
		return error("");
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

	/**
	 * multipart/form-data: text parts become parameters; a file part is kept in uploads and its
	 * parameter is the URL it is served at.
	 */
	private static void multipart(byte[] in, String boundary, Map<String, String> into) {
		String all = new String(in, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head < 0 || !name.find())
				continue;
			String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, head).contains("filename=")) {
				String path = "/img/up/" + (uploads.size() + 1) + ".png";
				uploads.put(path, bytes);
				into.put(name.group(1), "http://shop.example" + path);
			} else
				into.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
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
