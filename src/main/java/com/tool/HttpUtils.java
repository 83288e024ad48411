/*
 * Runs blocking HTTP requests and hands each reply to an Android Handler. The three send methods
 * each wrap one request in a Callable: GET with a query string, POST with a urlencoded form, or
 * POST with a multipart body. send runs the Callable on a fresh thread, and any exception is
 * turned into the "exception" result. All requests share getConnection's timeouts and getResult's
 * rule that only status 200 yields a body. isConnecting is a separate check of the active network.
 */
package com.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Blocking HTTP calls run on a new thread each. The handler gets a Message whose obj is the reply
 * body as a String, or the literal "exception" when the request failed or the reply was not 200.
 */
public class HttpUtils {
	// 接口地址（同 AsyncHttpUtils.urls）
	public static String path = "http://shop.example/api/";
	// 版本检测地址，返回 "版本号,下载地址"
	public static String paths = "http://app.example/version";

	/**
	 * Handlers compare msg.obj with this literal to detect failure.
	 */
	private static final String FAIL = "exception";

	/**
	 * GET: params go as a query string (params may be null)
	 */
	public static void sendGetMessage(final Map<String, String> params, final String url,
			final Handler handler, Context context) {
		send(new Callable<String>() {
			public String call() throws Exception {
				// Encoding runs on the worker thread, so its errors also become "exception". For
				// example, {q: "a b"} gives "q=a+b", and empty or null params add no "?".
				String query = getEncodeParams(params);
				String full = url;
				if (query.length() > 0) {
					full = url + "?" + query;
				}
				HttpURLConnection conn = getConnection(full);
				conn.setRequestMethod("GET");
				return getResult(conn);
			}
		}, handler);
	}

	/**
	 * POST: params go as a form body (application/x-www-form-urlencoded, UTF-8)
	 */
	public static void sendPostMessage(final Map<String, String> params, final String url,
			final Handler handler, Context context) {
		send(new Callable<String>() {
			public String call() throws Exception {
				// The body is encoded first so that its exact byte length can be declared before
				// the output stream is opened.
				byte[] body = getEncodeParams(params).getBytes("UTF-8");
				HttpURLConnection conn = getConnection(url);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
				return getResult(conn);
			}
		}, handler);
	}

	/**
	 * POST multipart/form-data: File values go as file parts, the others as text fields
	 */
	public static void sendPostFile(final Map<String, Object> params, final String url,
			final Handler handler, Context context) {
		send(new Callable<String>() {
			public String call() throws Exception {
				// The current time makes the boundary unique per request. Each part is
				// "--boundary", headers, a blank line, the content and CRLF, and the body ends
				// with "--boundary--".
				String boundary = "----WaywardPoint" + System.currentTimeMillis();
				HttpURLConnection conn = getConnection(url);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + boundary);
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				if (params != null) {
					for (Map.Entry<String, Object> par : params.entrySet()) {
						out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
						if (par.getValue() instanceof File) {
							File file = (File) par.getValue();
							out.write(("Content-Disposition: form-data; name=\"" + par.getKey()
									+ "\"; filename=\"" + file.getName() + "\"\r\n"
									+ "Content-Type: application/octet-stream\r\n\r\n")
									.getBytes("UTF-8"));
							// The file is streamed in 4 KB chunks; an error reading it aborts the
							// request with "exception".
							InputStream in = new FileInputStream(file);
							byte[] buf = new byte[4096];
							int len;
							while ((len = in.read(buf)) != -1) {
								out.write(buf, 0, len);
							}
							in.close();
						} else {
							out.write(("Content-Disposition: form-data; name=\"" + par.getKey()
									+ "\"\r\n"
									+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
									+ String.valueOf(par.getValue())).getBytes("UTF-8"));
						}
						out.write("\r\n".getBytes("UTF-8"));
					}
				}
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
				return getResult(conn);
			}
		}, handler);
	}

	/**
	 * 判断网络是否连接
	 */
	public static boolean isConnecting(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service counts as offline.
		if (connectivity == null) {
			return false;
		}
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// A null active network means no network at all.
		return info != null && info.isConnected();
	}

	private static String getEncodeParams(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> par : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				// URLEncoder throws on a null key or value, which makes the request report
				// "exception".
				sb.append(URLEncoder.encode(par.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(par.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static HttpURLConnection getConnection(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The connection times out after 10 s and a read after 20 s; a timeout throws and becomes
		// "exception".
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setUseCaches(false);
		return conn;
	}

	// 200 时返回内容，否则返回 "exception"
	private static String getResult(HttpURLConnection conn) throws Exception {
		try {
			// Any status other than 200, including other 2xx codes, is reported as failure without
			// reading the body.
			if (conn.getResponseCode() != 200) {
				return FAIL;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			// The connection is released whether the read succeeds, fails or returns early.
			conn.disconnect();
		}
	}

	// 在新线程里执行请求，把结果（失败为 "exception"）发给 handler，obj 为 String
	private static void send(final Callable<String> request, final Handler handler) {
		new Thread() {
			public void run() {
				String result;
				try {
					result = request.call();
				} catch (Exception e) {
					e.printStackTrace();
					result = FAIL;
				}
				// what is left at 0, so the handler tells replies apart by its own instance rather
				// than by message code.
				Message msg = handler.obtainMessage();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}
}
