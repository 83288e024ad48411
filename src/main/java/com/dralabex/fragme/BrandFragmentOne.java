/*
 * Shows a paged two-column grid of brands from the brand/get endpoint and opens BrandMenuActivity
 * with the tapped brand's map. onCreateView builds the grid and the pull layout, shows a loading
 * dialog and requests page 1 at once. The pull listener sets pages and calls getLoadDate, whose
 * Handler parses the JSON into a ListCommodity and appends it to pagedata, the list the adapter
 * reads. pages is shared by the listener, the request and the handler, which steps it back on each
 * failure path so the next load-more repeats that page.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.entity.ListCommodity;
import com.dralabex.homefragme.BrandMenuActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braberia.MyProgressDialog;
import com.beldeto.PullToRefreshLayout;
import com.squareup.picasso.Picasso;
import com.tool.AsyncHttpUtils;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 主页的其中的一个view
 */
public class BrandFragmentOne extends Fragment{
	private FragmentActivity fa;
	private View messageLayout;
	private GridView gridview;
	private MyBaseAdapter mba=null;
	private PullToRefreshLayout mPullGridView;
	//分页;
	private int pages=1;
	/**
	 * Items of every loaded page plus the server's total count; the adapter and the click handler
	 * index data by position.
	 */
	private ListCommodity<Map<String, String>> pagedata=new ListCommodity<Map<String, String>>();
	private AsyncHttpUtils hxu=null;
	private Dialog MyLoadDialog;
	private int pid;
    private int heightpx;//图片的高
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		fa = getActivity();
		hxu = new AsyncHttpUtils(fa);
		messageLayout = inflater.inflate(R.layout.fragment_hometwo, container, false);
		gridview = (GridView) messageLayout.findViewById(R.id.pullablegridview);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setNumColumns(2);
		gridview.setVerticalScrollBarEnabled(false);
		gridview.setVerticalSpacing(20);
		gridview.setHorizontalSpacing(20);
		mba=new MyBaseAdapter();
		gridview.setAdapter(mba);
		// pid is 10dp in pixels, used for the grid padding and in the image height.
		pid=FactoryTools.dip2px(fa, 10);
		gridview.setPadding(pid, pid, pid, pid);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(fa,BrandMenuActivity.class);
				// arg2 is the tapped position, which is the index in pagedata.data because the
				// adapter serves that list in order.
				intent.putExtra("mapbrand", (Serializable)pagedata.data.get(arg2));
				startActivity(intent);
			}
		});
		mPullGridView=(PullToRefreshLayout) messageLayout.findViewById(R.id.grid_pullref);
		mPullGridView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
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
		//根据分辨率计算图片高度
		heightpx=FactoryTools.getWindowManager(fa)[1]/2 - (pid*2+10);
		// Pull-down refresh stays off until a load succeeds; the handler turns it on after each
		// success.
		mPullGridView.setrefreshpullUp(false);
		// The dialog is dismissed on a response, on a failed connection check and in onPause.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(fa, null, hxu);
		getLoadDate();
		return messageLayout;
	}
	/**
	 * Requests page pages as it now stands, or fails at once when hxu reports no connection; both
	 * pull indicators are then finished as FAIL since either may be running.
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
			mPullGridView.refreshFinish(PullToRefreshLayout.FAIL);
			mPullGridView.loadmoreFinish(PullToRefreshLayout.FAIL);
			mPullGridView.setVisibility(View.VISIBLE);
			FactoryTools.setToastShow(fa.getApplicationContext(), fa.getResources().getString(R.string.exception));
		}else{
			final Gson gson = new Gson();
			Handler mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg){
					try {
						String json = (String) msg.obj;
						if (MyLoadDialog != null) {
							MyLoadDialog.dismiss();
						}
						// A malformed body makes fromJson throw, which lands in the catch below.
						ListCommodity<Map<String, String>> liscomm=gson.fromJson(
								json,new TypeToken<ListCommodity<Map<String, String>>>(){}.getType());
						if(pages==1){//第一页,清空
							pagedata.data.clear();
						}
						pagedata.data.addAll(liscomm.data);
						pagedata.count=liscomm.count;
						// Load-more is offered only while the page count from count exceeds the
						// page just loaded; e.g. if getPageCount() returns 3 after page 3, pulling
						// up is turned off.
						if(pagedata.getPageCount()>pages){
							mPullGridView.setLoadpullUp(true);
						}else {
							mPullGridView.setLoadpullUp(false);
						}
						// An empty list is only told to the user; the pull state, the adapter and
						// refresh are still brought up to date below.
						if(pagedata.data.size()==0){
							FactoryTools.setToastShow(fa.getApplicationContext(), "暂无品牌列表！");
						}
						// pages of 1 means this was a refresh, anything higher a load-more, so
						// only the matching indicator is finished.
						if(pages==1){
							mPullGridView.refreshFinish(PullToRefreshLayout.SUCCEED);
						}else{
							mPullGridView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						}
						mba.notifyDataSetChanged();
						mPullGridView.setVisibility(View.VISIBLE);
						mPullGridView.setrefreshpullUp(true);
					} catch (Exception e) {
						if (MyLoadDialog != null) {
							MyLoadDialog.cancel();
						}
						if(pages>1){
							pages--;
						}
						mPullGridView.setVisibility(View.VISIBLE);
						FactoryTools.setToastShow(fa.getApplicationContext(), fa.getResources().getString(R.string.exceptions));
						mPullGridView.refreshFinish(PullToRefreshLayout.FAIL);
						mPullGridView.loadmoreFinish(PullToRefreshLayout.FAIL);
					}
					super.handleMessage(msg);
				}
			};
			Map<String, String> parms = new HashMap<String, String>();
			// from is the zero-based item offset and to the page size; page 3 sends from=40,
			// to=20.
			parms.put("from", ((pages-1)*20)+"");
			parms.put("to", "20");
			HttpUtils.sendGetMessage(parms , HttpUtils.path +"brand/get" , mHandler, fa);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("精选");
	}
	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here keeps a pending load's dialog from staying up after the page is left;
		// the page tracking begun in onResume is ended.
		if(MyLoadDialog != null && MyLoadDialog.isShowing()){
			MyLoadDialog.dismiss();
		}
		MobclickAgent.onPageEnd("精选");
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
			// The height is set on every bind, so recycled views also get heightpx.
			RelativeLayout.LayoutParams rp=(RelativeLayout.LayoutParams) vh.imgBrand.getLayoutParams();
			rp.height=heightpx;
			String simg=mapdata.get("simg");
			// The tag is set to simg just before it is read back, so the load runs whenever simg
			// is non-null; Picasso shows default_1 while loading and on error.
			vh.imgBrand.setTag(simg);
			String url=(String) vh.imgBrand.getTag();
			if(url != null && url.equals(simg)) {
				Picasso.with(fa).load(simg).placeholder(R.drawable.default_1).error(R.drawable.default_1).into(vh.imgBrand);
			}
			return arg1;
		}
		class ViewHolder{
			ImageView imgBrand;
		}
	}
}
