// Stand-in for the xUtils 2 SDK: BitmapUtils, the members the project calls. It shows the loading
// image, fetches the URL on a background thread (disk cache under the app's cache dir, small
// memory cache), decodes it and hands it to the load callback on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BitmapUtils {
	// shared by every instance: decoded bitmaps by uri, at most 1/16 of the heap
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final Context context;
	private final File diskCacheDir;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ThreadPoolExecutor executor;
	// the uri each view waits for; a reused view drops the result of its older uri
	private final Map<View, String> pending = new WeakHashMap<View, String>();
	private final Object pauseLock = new Object();
	private boolean paused = false;

	private int loadingImage;
	private int loadFailedImage;
	private Animation animation;
	private Bitmap.Config bitmapConfig;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		diskCacheDir = new File(this.context.getCacheDir(), "xBitmapCache");
		executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		executor.allowCoreThreadTimeOut(true);
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public BitmapUtils configDefaultImageLoadAnimation(Animation animation) {
		this.animation = animation;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	/**
	 * Deletes the files at once on the calling thread in this stub; xUtils clears its disk cache
	 * in a background task.
	 */
	public void clearDiskCache() {
		File[] files = diskCacheDir.listFiles();
		if (files != null) {
			for (File f : files)
				f.delete();
		}
	}

	// used by PauseOnScrollListener
	public void pauseTasks() {
		synchronized (pauseLock) {
			paused = true;
		}
	}

	public void resumeTasks() {
		synchronized (pauseLock) {
			paused = false;
			pauseLock.notifyAll();
		}
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, new DefaultBitmapLoadCallBack<T>());
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		if (container == null)
			return;
		final BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingImage(loadingImage);
		config.setLoadFailedImage(loadFailedImage);
		config.setAnimation(animation);
		config.setBitmapConfig(bitmapConfig);
		synchronized (pending) {
			pending.put(container, uri);
		}
		if (uri == null || uri.length() == 0) {
			callBack.onLoadFailed(container, uri, getDrawable(loadFailedImage));
			return;
		}
		Bitmap cached = memoryCache.get(uri);
		if (cached != null) {
			callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		if (loadingImage != 0) {
			if (container instanceof ImageView)
				((ImageView) container).setImageResource(loadingImage);
			else
				container.setBackgroundResource(loadingImage);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				waitIfPaused();
				if (!isWanted(container, uri))
					return;
				BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;
				Bitmap bitmap = null;
				try {
					File file = new File(diskCacheDir, md5(uri));
					if (!file.exists()) {
						download(uri, file);
						from = BitmapLoadFrom.URI;
					}
					BitmapFactory.Options opts = new BitmapFactory.Options();
					if (config.getBitmapConfig() != null)
						opts.inPreferredConfig = config.getBitmapConfig();
					// Decodes at full size in this stub; xUtils samples large images down to a
					// maximum size, which by default is about the screen's.
					bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
					if (bitmap == null)
						file.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				final BitmapLoadFrom loadFrom = from;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!isWanted(container, uri))
							return;
						if (result != null) {
							memoryCache.put(uri, result);
							callBack.onLoadCompleted(container, uri, result, config, loadFrom);
						} else {
							callBack.onLoadFailed(container, uri, getDrawable(config.getLoadFailedImage()));
						}
					}
				});
			}
		});
	}

	private boolean isWanted(View container, String uri) {
		synchronized (pending) {
			return uri.equals(pending.get(container));
		}
	}

	private void waitIfPaused() {
		synchronized (pauseLock) {
			while (paused) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private Drawable getDrawable(int resId) {
		return resId == 0 ? null : context.getResources().getDrawable(resId);
	}

	// fetches the uri into a temporary file and moves it to its cache name
	private void download(String uri, File file) throws IOException {
		diskCacheDir.mkdirs();
		// Only http and https uris can load here; anything else fails in URL parsing or in this
		// cast and ends as a failed load, whereas xUtils' default downloader also reads local file
		// paths and assets.
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		File tmp = File.createTempFile("load", ".tmp", diskCacheDir);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + uri);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1)
					out.write(buf, 0, n);
			} finally {
				out.close();
				in.close();
			}
			if (!tmp.renameTo(file))
				throw new IOException("cannot write " + file);
		} finally {
			tmp.delete();
			conn.disconnect();
		}
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : d)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
