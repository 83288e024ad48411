/*
 * Fetches bitmaps for list positions, each request on its own thread, and posts results to a
 * listener through a Handler bound to the thread that built the loader, which therefore needs a
 * Looper. Decoded bitmaps are kept by URL behind soft references. A shared gate decides when
 * threads may load: lock closes it and ends the first-load pass, unlock reopens it and wakes
 * blocked threads, and setLoadLimit sets the inclusive range of positions allowed after the first
 * pass.
 */
package com.elvedex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.tool.MD5;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SyncImageLoader {
	private Object lock=new Object();
	private boolean mAllowLoad=true;
	private boolean firstLoad=true;
	private int mStartLoadLimit=0;
	private int mStopLoadLimit=0;
	final Handler handler=new Handler();
	
	/**
	 * The collector may clear a soft reference under memory pressure, leaving the key with a null
	 * referent, so the cached bitmap is checked before use.
	 */
	private Map<String,SoftReference<Bitmap>> imageCache=Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	
	public void setLoadLimit(int startLoadLimit,int stopLoadLimit) {
		// An inverted range is ignored and the old limits stay; an empty list gives start 0 and
		// end -1, so nothing changes.
		if (startLoadLimit > stopLoadLimit) {
            return;
        }
        mStartLoadLimit = startLoadLimit;
        mStopLoadLimit = stopLoadLimit;
	}
	
	/**
	 * Only unlock notifies the lock; restore just resets both flags.
	 */
	public void restore() {
        mAllowLoad = true;
        firstLoad = true;
    }
	
	public void lock() {
        mAllowLoad = false;
        firstLoad = false;
    }
	
	public void unlock() {
        synchronized (lock) {
            mAllowLoad = true;
            lock.notifyAll();
        }
    }
	
	public void loadImage(final Integer t,final String imageUrl,
			final OnImageLoadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!mAllowLoad) {
					DebugUtil.debug("prepare to load");
					synchronized (lock) {
						try {
							// Checked again under the lock, so an unlock between the check above
							// and this wait is not missed.
							if (!mAllowLoad)
								lock.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// While firstLoad is set, the position limits are not consulted.
				if (mAllowLoad && firstLoad) {
	                loadImage(imageUrl, t, listener);
	            }
				if (mAllowLoad && t <= mStopLoadLimit && t >= mStartLoadLimit) {
	                loadImage(imageUrl, t, listener);
	            }
			}
		}).start();
	}
	private void loadImage(final String mImageUrl,
			final Integer mt,
			final OnImageLoadListener mListener){
		if (imageCache.containsKey(mImageUrl)) {
    		SoftReference<Bitmap> softReference=imageCache.get(mImageUrl);
    		final Bitmap cachedBitmap=softReference.get();
    		if (cachedBitmap!=null) {
    			handler.post(new Runnable() {
					public void run() {
						// Checked again on the handler thread so a result that arrives while the
						// list is scrolling is not shown.
						if (mAllowLoad) {
	                        mListener.onImageLoad(mt, cachedBitmap);
						}
					}
				});
    			return;
			}
		}
        try {
        	final Bitmap downloaded=loadImageFromInternet(mImageUrl);
        	if (downloaded!=null) {
				// A null decode is not cached but is still posted, so the listener can receive a
				// null bitmap.
				imageCache.put(mImageUrl, new SoftReference<Bitmap>(downloaded));
			}
        	handler.post(new Runnable() {
				public void run() {
					if (mAllowLoad) {
                        mListener.onImageLoad(mt, downloaded);
					}
				}
			});
        } catch (final Exception e) {
            handler.post(new Runnable() {
				public void run() {
					mListener.onError(mt);
				}
			});
            e.printStackTrace();
        }
	}
	/**
	 * Loads a drawable, caching the downloaded file on external storage when it is mounted.
	 */
	public static Drawable loadImageFromUrl(String url) throws IOException{
		URL u=null;
		InputStream i=null;
		Drawable d=null;
		DataInputStream dis=null;
		FileOutputStream fos=null;
		DebugUtil.debug(url);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The file is named from the URL through MD5.md5crypt; if it already exists it is
			// decoded instead of downloaded.
			File f=new File(Environment.getExternalStorageDirectory()+"/TestSyncListView/"+MD5.md5crypt(url));
			if (f.exists()) {
				d=Drawable.createFromStream(new FileInputStream(f), "src");
			}else {
				u=new URL(url);
				i=(InputStream) u.getContent();
				dis=new DataInputStream(i);
				fos=new FileOutputStream(f);
				byte[] buffer=new byte[1024];
				int byteread=0;
				while ((byteread=dis.read(buffer))!=-1) {
					fos.write(buffer, 0, byteread);
				}
				dis.close();
				fos.close();
				d=Drawable.createFromStream(i, "src");
				// After the file is written, this recursive call reads it back through the exists
				// branch.
				d=loadImageFromUrl(url);
			}
		}else {
			u=new URL(url);
			i=(InputStream) u.getContent();
			d=Drawable.createFromStream(i, "src");
		}
		return d;
	}
	   public Bitmap loadImageFromInternet(String url) {
		   HttpClient client = AndroidHttpClient.newInstance("Android");
		   HttpGet getRequest = null;
		   Bitmap bm = null;
		   InputStream is = null;
		   HttpEntity entity = null;
		   HttpParams p = client.getParams();
		   HttpConnectionParams.setConnectionTimeout(p, 50000);
		   HttpConnectionParams.setSocketBufferSize(p, 50000);
		   try {
		   getRequest = new HttpGet(url);
		   HttpResponse response = client.execute(getRequest);
		   int stateCode = response.getStatusLine().getStatusCode();
		   if (stateCode != 200) {
		   Log.d("tag", "func [loadImage] stateCode=" + stateCode);
		   return bm;
		   }
		   entity = response.getEntity();
		   if (entity != null) {
		   try {
		   is = entity.getContent();
		   BitmapFactory.Options opt = new BitmapFactory.Options();
		   // A content length above 200 KB decodes at half width and height, a quarter of the
		   // pixels: 300 KB gives 300 > 200, while an unknown length of -1 gives 0 and full size.
		   if (entity.getContentLength() / 1024 > 200) {
		   opt.inSampleSize = 2;// 防止内存溢出
		   }
		   bm = BitmapFactory.decodeStream(is, null, opt);
		   } finally {
		   if (is != null) {
		   is.close();
		   }
		   if (entity != null) {
		   entity.consumeContent();
		   }
		   }
		   }
		   } catch (ClientProtocolException e) {
		   if (getRequest != null) {
		   // Protocol and IO errors end here with a null result, so loadImage passes null to
		   // onImageLoad rather than calling onError.
		   getRequest.abort();
		   }
		   e.printStackTrace();
		   } catch (IOException e) {
		   if (getRequest != null) {
		   getRequest.abort();
		   }
		   e.printStackTrace();
		   } finally {
		   // A new client is made for each call and closed here on every path.
		   if ((client instanceof AndroidHttpClient)) {
		   ((AndroidHttpClient) client).close();
		   }
		   }
		   return bm;
		   }
	/**
	 * Both callbacks are posted through the loader's handler with the requested list position.
	 */
	public interface OnImageLoadListener{
		public void onImageLoad(Integer t,Bitmap bitmap);
		public void onError(Integer t);
	}
}
