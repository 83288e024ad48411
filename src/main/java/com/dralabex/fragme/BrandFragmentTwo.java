/*
 * Shows a paged list of theme brands, requested from brand/get with istheme=1, as full-width
 * banner images, each opening BrandMenuActivity with the tapped brand's map. Nothing loads in
 * onCreateView: pages starts at 0, and setUserVisibleHint starts the first load, with a loading
 * dialog, the first time the fragment becomes visible. After that the pull listener sets pages and
 * calls getLoadDate, whose Handler appends parsed results to pagedata for the adapter. On each
 * failure path pages is stepped back, so a later load-more repeats the same page.
 */
package com.dralabex.fragme;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.entity.ListCommodity;
import com.dralabex.homefragme.BrandMenuActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braberia.MyProgressDialog;
import com.beldeto.PullToRefreshLayout;
import com.beldeto.PullableListView;
import com.squareup.picasso.Picasso;
import com.tool.AsyncHttpUtils;
import com.tool.AsyncImageLoader;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BrandFragmentTwo extends Fragment {
	private FragmentActivity fa;
	private View messageLayout;
	private PullableListView listView;
	private PullToRefreshLayout mPullListView;
	//分页;
	private int pages=0;
	private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	private MyBaseAdapter mba;
	/**
	 * Items of every loaded page plus the server's total count; the adapter and the click handler
	 * index data by position.
	 */
	private ListCommodity<Map<String, String>> pagedata=new ListCommodity<Map<String, String>>();
	private Dialog MyLoadDialog;
	private int pid;
	private String[] StrTitle={"单肩包","手提包","斜挎包","公文包","钱包","手包","双肩包","旅行包","拉杆箱","化妆包","腰包","小型皮具"};
	private boolean isScrolling=true;
	private AsyncHttpUtils hxu=null;
	/**
	 * Banner width in pixels, set in onCreateView; each row image is half as tall.
	 */
	private int xwidth=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		fa = getActivity();
		hxu = new AsyncHttpUtils(fa);
		messageLayout = inflater.inflate(R.layout.fragment_homeone, container, false);
		mPullListView=(PullToRefreshLayout) messageLayout.findViewById(R.id.list_pullref);
		listView=(PullableListView) messageLayout.findViewById(R.id.pullablelistview);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setDivider(new ColorDrawable(Color.WHITE));
		// pid is 5dp in pixels, used as the divider height and as left and right padding, so it is
		// taken off the width twice.
		pid=FactoryTools.dip2px(fa, 5);
		listView.setDividerHeight(pid);
		listView.setPadding(pid, 0, pid, 0);
		listView.setVerticalScrollBarEnabled(false);
		mba=new MyBaseAdapter();
		listView.setAdapter(mba);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(fa,BrandMenuActivity.class);
				// arg2 is the tapped position, which is the index in pagedata.data.
				intent.putExtra("mapbrand", (Serializable)pagedata.data.get(arg2));
				startActivity(intent);
			}
		});
		mPullListView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pages=1;//刷新页码重置为一
				getLoadDate();
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pages++;
				getLoadDate();
			}
		});
		// Second value from FactoryTools.getWindowManager minus both side paddings; e.g. 1080 with
		// pid 15 gives 1050.
		xwidth=FactoryTools.getWindowManager(fa)[1]-(pid*2);
		return messageLayout;
	}
	/**
	 * Requests page pages unless hxu reports no connection, in which case the dialog is dismissed
	 * and both pull indicators are finished as FAIL.
	 */
	private void getLoadDate(){
		if(!hxu.isConnecting(fa)){
			if (MyLoadDialog != null) {
				MyLoadDialog.dismiss();
			}
			// A failed load-more gives its page back, so the next one asks for the same page.
			if(pages>1){
				pages--;
			}
			mPullListView.refreshFinish(PullToRefreshLayout.FAIL);
			mPullListView.loadmoreFinish(PullToRefreshLayout.FAIL);
			mPullListView.setVisibility(View.VISIBLE);
			FactoryTools.setToastShow(fa.getApplicationContext(), fa.getResources().getString(R.string.exception));
		}else{
			final Gson gson = new Gson();
			Handler mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg){
					try {
						if (MyLoadDialog != null) {
							MyLoadDialog.dismiss();
						}
						// The indicator is finished as SUCCEED before the body is checked, so an
						// error reply also ends the spinner as a success.
						if(pages==1){
							mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
						}else{
							mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						}
						String resultString = (String) msg.obj;
						// A body equal to "exception" counts as a failed request: a load-more page
						// is rolled back and the handler returns early, skipping
						// super.handleMessage.
						if (resultString.equals("exception")) {
							if(pages>1){
								pages--;
							}
							FactoryTools.setToastShow(fa.getApplicationContext(), fa.getResources().getString(R.string.exception));
							return;
						}
						// A malformed body makes fromJson throw, which lands in the catch.
						ListCommodity<Map<String, String>> liscomm=gson.fromJson(
								resultString,new TypeToken<ListCommodity<Map<String, String>>>(){}.getType());
						if(pages==1){//第一页,清空
							pagedata.data.clear();
						}
						pagedata.data.addAll(liscomm.data);
						pagedata.count=liscomm.count;
						// An empty result still refreshes the adapter, as the grid fragment does.
						if(pagedata.data.size()==0){
							FactoryTools.setToastShow(fa.getApplicationContext(),"暂无品牌列表");
						}
						// Load-more stays on only while the page count exceeds pages; with
						// getPageCount() of 2, page 1 turns it on and page 2 turns it off.
						if(pagedata.getPageCount()>pages){
							mPullListView.setLoadpullUp(true);							
						}else{
							mPullListView.setLoadpullUp(false);
						}
						mba.notifyDataSetChanged();
						mPullListView.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						if (MyLoadDialog != null) {
							MyLoadDialog.cancel();
						}
						if(pages>1){
							pages--;
						}
						mPullListView.setVisibility(View.VISIBLE);
						FactoryTools.setToastShow(fa.getApplicationContext(), fa.getResources().getString(R.string.exceptions));
						mPullListView.refreshFinish(PullToRefreshLayout.FAIL);
						mPullListView.loadmoreFinish(PullToRefreshLayout.FAIL);
					}
					super.handleMessage(msg);
				}
			};
			Map<String, String> parms = new HashMap<String, String>();
			// Same paging as the grid: page 2 sends from=20, to=20, and istheme=1 is added to this
			// request.
			parms.put("from", ((pages-1)*20)+"");
			parms.put("to", "20");
			parms.put("istheme", "1");
			HttpUtils.sendGetMessage(parms , HttpUtils.path +"brand/get" , mHandler, fa);
			Log.e("parms", parms.toString());
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// pages is 0 only until this runs, since roll-backs stop at 1, so the first load fires
		// once, on first visibility; later visibility changes keep the loaded list.
		if(isVisibleToUser&&pages==0) {
			pages=1;
			// MyLoadDialog stays null until this first visible load, and the null checks elsewhere
			// skip it until then.
			MyLoadDialog = MyProgressDialog.MyLoadShowDialog(fa, null,hxu);
			getLoadDate();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("主题");
	}
	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here keeps a pending load's dialog from staying up after the page is left;
		// the page tracking begun in onResume is ended.
		if(MyLoadDialog != null && MyLoadDialog.isShowing()){
			MyLoadDialog.dismiss();
		}
		MobclickAgent.onPageEnd("主题");
	}
	private class MyBaseAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return pagedata.data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return pagedata.data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			Map<String, String> mapdata=pagedata.data.get(arg0);
			ViewHolder vh=null;
			if(arg1==null){
				vh=new ViewHolder();
				arg1=LayoutInflater.from(fa).inflate(R.layout.item_home, null);
				vh.imgBrand=(ImageView) arg1.findViewById(R.id.img_brand);
				arg1.setTag(vh);
			}else{
				vh=(ViewHolder) arg1.getTag();
			}
			// Each bound image is sized xwidth wide and half as tall, e.g. 1050 by 525, recycled
			// views included.
			RelativeLayout.LayoutParams rp=(RelativeLayout.LayoutParams) vh.imgBrand.getLayoutParams();
			rp.width=xwidth;
			rp.height=rp.width/2;
			// Reads simg_theme rather than simg; the tag check passes whenever it is non-null, and
			// default_2 shows while loading or on error.
			String simg=mapdata.get("simg_theme");
			vh.imgBrand.setTag(simg);
			String url=(String) vh.imgBrand.getTag();
			if(url != null && url.equals(simg)) {
				Picasso.with(fa).load(simg).placeholder(R.drawable.default_2).error(R.drawable.default_2).into(vh.imgBrand);
			}
			return arg1;
		}
		class ViewHolder{
			ImageView imgBrand;
		}
	}
}
