/*
 * Shows the host BabyDetailsActivity's detail page in a WebView inside a LinearLayout, loading the
 * address in badyds.contenturl with zoom support and DOM storage, a database and the app cache
 * enabled under the app's files folder.
 */
package com.dralabex.fragme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dralabex.homefragme.BabyDetailsActivity;

/**
 * 宝贝详情
 */
public class BabyDetailsFragmentOne extends Fragment{
	private View messageLayout;
	private BabyDetailsActivity fa;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The cast assumes the host is a BabyDetailsActivity; any other host throws
		// ClassCastException here.
		fa = (BabyDetailsActivity) getActivity();
		LinearLayout lin=new LinearLayout(fa);
		WebView webview=new WebView(fa);
	    WebSettings webSettings = webview.getSettings();
        webSettings.setDisplayZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(true);
        webview.loadUrl(fa.badyds.contenturl);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //缓存与数据库
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // With LOAD_CACHE_ELSE_NETWORK a cached copy is used even when expired, and the network is
        // used only when nothing is cached; DOM storage lets the page keep its own data.
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);  
        // The DOM storage database and the app cache share one folder in the app's private storage.
        String cacheDirPath = fa.getFilesDir().getPath()+"/WaywardPoint";  
        webSettings.setDatabasePath(cacheDirPath);
        webSettings.setAppCachePath(cacheDirPath);
        webSettings.setAppCacheEnabled(true);
		lin.addView(webview);
		return lin;
	}
}
