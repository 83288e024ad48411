/*
 * Wraps one AsyncHttpClient to call a shop web API. Each endpoint method packs its arguments into
 * query or form parameters, picks a path, and passes them to doGet or doPost. Both send
 * asynchronously and report through IOAuthReturnCallBack, handing over the raw response text with
 * the shared Gson so callers parse it themselves.
 */
package com.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class AsyncHttpUtils {

    /**
     * One Gson instance is handed to every success callback and also serializes the batch update
     * list.
     */
    private Gson gson = new Gson();
    private AsyncHttpClient client = new AsyncHttpClient();
    private Context context;
    /**
     * Base address that the endpoint methods prefix to their paths; getBannerGet uses its own
     * host.
     */
    public String urls = "http://shop.example/api/";

    public AsyncHttpUtils(Context context) {
        this.context = context;
    }

    public void doPost(String urls, RequestParams params, final IOAuthReturnCallBack iOAuthReturnCallBack) {
        client.post(context, urls, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only status 200 reaches onSuccess. Any other code routed here produces no
				// callback at all.
				if (statusCode == 200) {
					// The body is decoded with the platform default charset.
					iOAuthReturnCallBack.onSuccess(new String(responseBody), gson);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The first argument is always empty, and appending "" turns a null message into
				// the text "null".
				Log.e("httpcode", error.getMessage() + "");
				iOAuthReturnCallBack.onFailure("", error.getMessage() + "");
			}
		});
    }

    /**
     * Builds key=value pairs joined by '&', then removes the trailing '&'. For example,
     * {memberid=7} becomes urls?memberid=7. An empty map loses its lone '?' the same way. Values
     * are not URL-encoded, and HashMap order is unspecified.
     */
    public void doGet(String urls, Map<String, String> params, final IOAuthReturnCallBack iOAuthReturnCallBack) {
        StringBuffer sb = new StringBuffer();
        sb.append(urls);
        if (params != null) {
            sb.append("?");
            for (Map.Entry<String, String> par : params.entrySet()) {
                sb.append(par.getKey()).append("=").append(par.getValue().toString()).append("&");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        client.get(context, sb.toString(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					iOAuthReturnCallBack.onSuccess(new String(responseBody), gson);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.e("httpcode", error.getMessage() + "");
				iOAuthReturnCallBack.onFailure("", error.getMessage() + "");
			}
		});
    }

    public void getActivityGet(final IOAuthReturnCallBack iOAuthReturnCallBack, final String... strings) {
        Map<String, String> parmap = new HashMap<String, String>();
        // strings[0] is a 1-based page number. Page 3 gives from=40 with to=20. A non-numeric
        // value throws NumberFormatException before any request is sent.
        parmap.put("from", ((Integer.parseInt(strings[0]) - 1) * 20) + "");
        parmap.put("to", 20 + "");
        doGet(urls + "activity/get", parmap, iOAuthReturnCallBack);
    }
    
    public void getBannerGet(final IOAuthReturnCallBack iOAuthReturnCallBack, final String... strings) {
        // Sends no parameters, and the varargs are ignored.
        doGet("http://shop-banner.example/api/banner/get", null, iOAuthReturnCallBack);
    }
    
    public void getWishBannerGet(final IOAuthReturnCallBack iOAuthReturnCallBack, final String... strings) {
        doGet(urls + "wish/banner/get", null, iOAuthReturnCallBack);
    }

    public void getWishGet(final IOAuthReturnCallBack iOAuthReturnCallBack, final String... strings) {
        Map<String, String> parmap = new HashMap<String, String>();
        parmap.put("from", ((Integer.parseInt(strings[0]) - 1) * 20) + "");
        // from is computed per page like the activity list, but to is fixed at 2000.
        parmap.put("to", 2000 + "");
        doGet(urls + "wish/get", parmap, iOAuthReturnCallBack);
    }

    public void getWishInfoGet(final IOAuthReturnCallBack iOAuthReturnCallBack, final String... strings) {
        Map<String, String> parmap = new HashMap<String, String>();
        parmap.put("wishid", strings[0]);
        doGet(urls + "wish/info", parmap, iOAuthReturnCallBack);
    }

    public void get6ItemCount(final IOAuthReturnCallBack iOAuthReturnCallBack, final String... strings) {
        Map<String, String> parmap = new HashMap<String, String>();
        parmap.put("memberid", strings[0]);
        doGet(urls + "member/6itemcount", parmap, iOAuthReturnCallBack);
    }

    public void getCart(final IOAuthReturnCallBack iOAuthReturnCallBack, final String... strings) {
        Map<String, String> parmap = new HashMap<String, String>();
        parmap.put("memberid", strings[0]);
        doGet(urls + "cart/get", parmap, iOAuthReturnCallBack);
    }

    /**
     * Positional arguments are memberid, count, portattr and cartid. Passing fewer than four
     * throws ArrayIndexOutOfBoundsException.
     */
    public void getCartUpdate(final IOAuthReturnCallBack iOAuthReturnCallBack, final String... strings) {
        RequestParams parmap = new RequestParams();
        parmap.put("memberid", strings[0]);
        parmap.put("count", strings[1]);
        parmap.put("portattr", strings[2]);
        parmap.put("cartid", strings[3]);
        Log.e("parmap", parmap.toString());
        doPost(urls + "cart/update", parmap, iOAuthReturnCallBack);
    }

    public void getCartBatchupdate(final IOAuthReturnCallBack iOAuthReturnCallBack,
                                   final List<Map<String, String>> lismap) {
        RequestParams parmap = new RequestParams();
        // The whole list goes as one JSON string in the single form field data.
        parmap.put("data", gson.toJson(lismap));
        doPost(urls + "cart/batchupdate", parmap, iOAuthReturnCallBack);
    }

    public void getCartDelete(final IOAuthReturnCallBack iOAuthReturnCallBack, final String... strings) {
        RequestParams parmap = new RequestParams();
        parmap.put("memberid", strings[0]);
        // strings[0] is memberid and strings[1] is cartid.
        parmap.put("cartid", strings[1]);
        Log.e("parmap", parmap.toString());
        doPost(urls + "cart/delete", parmap, iOAuthReturnCallBack);
    }

    public void getGoodInfo(final IOAuthReturnCallBack iOAuthReturnCallBack, final String... strings) {
        Map<String, String> parmap = new HashMap<String, String>();
        parmap.put("goodid", strings[0]);
        doGet(urls + "good/info", parmap, iOAuthReturnCallBack);
    }

    public void getCollectionBrandCheck(final IOAuthReturnCallBack iOAuthReturnCallBack, final String... strings) {
        Map<String, String> parmap = new HashMap<String, String>();
        parmap.put("memberid", strings[0]);
        // strings[0] is memberid and strings[1] is brandid.
        parmap.put("brandid", strings[1]);
        doGet(urls + "collection/brand/check", parmap, iOAuthReturnCallBack);
    }

    /**
     * 判断网络是否连接
     */
    public boolean isConnecting(Context context) {
        // Uses the context passed in, not the stored field. It returns true as soon as any network
        // reports CONNECTED.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            for (NetworkInfo ni : info) {
                if (ni.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public void cancel() {
        if (client != null) {
            // Cancels every request issued through this client, interrupting those already
            // running.
            client.cancelAllRequests(true);
        }
    }
}
