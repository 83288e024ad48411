// Stand-in for the JuheData SDK: sends the request itself (GET: url?params, POST: form body) on a
// background thread and reports onSuccess (HTTP 200) or onFailure, then onFinish, on the main
// thread.
package com.thinkland.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JuheData {

	public static void executeWithAPI(Context context, int apiId, final String url, final String method,
			final Parameters params, final DataCallBack callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = -1;
				String body = null;
				Throwable error = null;
				try {
					boolean post = "post".equalsIgnoreCase(method);
					String query = params == null ? "" : params.toQuery();
					String target = post || query.length() == 0 ? url : url + "?" + query;
					HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					if (post) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(query.getBytes("UTF-8"));
						out.close();
					}
					code = conn.getResponseCode();
					InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					if (in != null) {
						byte[] b = new byte[4096];
						int n;
						while ((n = in.read(b)) != -1)
							buf.write(b, 0, n);
						in.close();
					}
					body = buf.toString("UTF-8");
					conn.disconnect();
				} catch (Exception e) {
					error = e;
				}
				final int statusCode = code;
				final String responseString = body;
				final Throwable throwable = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (throwable == null && statusCode == HttpURLConnection.HTTP_OK)
							callBack.onSuccess(statusCode, responseString);
						else
							callBack.onFailure(statusCode,
									throwable != null ? throwable.toString() : responseString, throwable);
						callBack.onFinish();
					}
				});
			}
		}).start();
	}
}
