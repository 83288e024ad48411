/*
 * Shows one of three member lists, chosen by the Integer "indexclass" extra: 1 and 3 use a
 * pull-to-refresh list, and any other value uses a two-column grid, which the loading and delete
 * code handle as type 2. getLoadDate sends a GET request with paging parameters, and its Handler
 * merges the JSON into pagedata and notifies whichever adapter exists. The text of txt_gong serves
 * as the edit-mode flag: "编辑" means browsing and "完成" means editing, and the adapters and item
 * clicks read it. Selections are kept by position in the static selectedMap, counted in
 * selectedCount and mirrored as comma-prefixed id strings, which getDeleteDate posts before
 * reloading from page one.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.dralabex.homefragme.BabyDetailsActivity;
import com.dralabex.homefragme.BrandMenuActivity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.braberia.MyProgressDialog;
import com.beldeto.PullToRefreshLayout;
import com.beldeto.PullableGridView;
import com.beldeto.PullableListView;
import com.squareup.picasso.Picasso;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 关注的品牌、收藏的宝贝和我的足迹界面
 * indexclass=1,2,3
 */
public class BadyStateActivity extends Activity {
	/**
	 * Only the layout that matches indexclass is looked up, so the other one stays null.
	 */
	private PullToRefreshLayout mPullListView,mPullGridView;
	private PullableListView listview;
	private PullableGridView gridview;
	private MyListAdapter mylistadpater;
	private MyGridAdapter mygridadpater;
	/**
	 * Holds 10dp converted to pixels; InitGridView also uses it to derive imageHeight.
	 */
	private int padding;
	/**
	 * Drives the delete button label and decides whether the select-all icon shows as checked.
	 */
	private int selectedCount=0;//选中数量
	private Dialog MyLoadDialog;
	private TextView txt_gong,txt_suan,txt_titiles;
	/**
	 * For types 1 and 2, pages widens a window that always starts at 0; for type 3 it picks a
	 * 20-row offset page.
	 */
	private int  pages=1,indexclass=0;//pages 下拉刷新分页参数
	private ImageView img_selsect;
	/**
	 * Types 1 and 2 replace this object on every load, while type 3 appends to its data list.
	 */
	private ListCommodity<Map<String, String>> pagedata = new  ListCommodity<Map<String,String>>();
	private BitmapUtils bitmapUtils=null;
	// 每一项的选中状态
	private static HashMap<Integer, Boolean> selectedMap=new HashMap<Integer, Boolean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		this.setContentView(R.layout.activity_badyseate);
		MainGuideActivity.mga.lisactivity.add(this);
		// The extra must be an Integer; a missing extra unboxes null into the int field and
		// throws.
		indexclass=(Integer)getIntent().getSerializableExtra("indexclass");
		txt_titiles=(TextView)findViewById(R.id.txt_titiles);
		txt_gong=(TextView)findViewById(R.id.txt_gong);
		txt_gong.setText("编辑");
		txt_gong.setVisibility(View.VISIBLE);
		img_selsect=(ImageView)findViewById(R.id.img_selsect);
		txt_suan=(TextView)findViewById(R.id.txt_suan);
		//返回
		findViewById(R.id.image_returns).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
			}
		});
		//编辑按钮
		txt_gong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// The label is the edit state: "编辑" means edit mode is off, so this branch turns it
			// on.
			if(txt_gong.getText().equals("编辑")){
				// Every loaded position starts unselected when edit mode opens, so rows draw with
				// an empty checkbox rather than none, and the count and ids start empty too.
				for (int i = 0; i < pagedata.data.size(); i++) {
					selectedMap.put(i, false);
				}
				selectedCount=0;
				// Clears the id string of the current type only.
				getAddid(null);
				txt_gong.setText("完成");
				findViewById(R.id.lin_select).setVisibility(View.VISIBLE);
				txt_suan.setText("删除(0)");
				img_selsect.setImageResource(R.drawable.select_2);
				// The Boolean tag holds the select-all state; the select-all click casts it, so it
				// must be set here or by a load before that button can be reached.
				img_selsect.setTag(false);
			}else{
				// Only hides the bottom bar; selections and id strings stay until edit mode is
				// next entered or page one reloads.
				txt_gong.setText("编辑");
				findViewById(R.id.lin_select).setVisibility(View.GONE);
				}
			}
		});
		//全选按钮
		img_selsect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 if((Boolean)img_selsect.getTag()){
					//取消全选
					for (int i = 0; i < pagedata.data.size(); i++) {
						selectedMap.put(i, false);
					}
					selectedCount=0;
					//初始化删除参数
					getAddid(null);
					img_selsect.setImageResource(R.drawable.select_2);
					img_selsect.setTag(false);
				}else{//全选
				    // Marks each loaded position and appends its id through getAddid, then sets
				    // the count to the full row count.
				    for (int i = 0; i < pagedata.data.size(); i++) {
					selectedMap.put(i, true);
					getAddid(pagedata.data.get(i));
					}
					selectedCount=pagedata.data.size();
					img_selsect.setImageResource(R.drawable.select_2_2);
					img_selsect.setTag(true);
				}
				txt_suan.setText("删除("+selectedCount+")");
		   // Only one of the two adapters is ever created, so each is null-checked.
		   if(mygridadpater!=null)mygridadpater.notifyDataSetChanged();
		   if(mylistadpater!=null)mylistadpater.notifyDataSetChanged();
			}
		});
		//删除
		findViewById(R.id.txt_suan).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			 // selectedCount counts selections made in edit mode. Zero means nothing is picked, so
			 // no delete request is sent.
			 if(selectedCount==0){
				 Toast.makeText(getApplicationContext(), "未选中删除项", Toast.LENGTH_SHORT).show();
			 }else{
				 // Opens a confirmation dialog whose confirm handler closes it and then starts the
				 // delete request.
				 MyLoadDialog=MyProgressDialog.MyUpdateShowDialog(BadyStateActivity.this, "您确定要删除选中的项吗？", new View.OnClickListener() {
					 @Override
					  public void onClick(View v) {
					   MyLoadDialog.cancel();
					   //请求网络
					   getDeleteDate();//删除数据
					 }
					}, true);
				 MyLoadDialog.show();
			 }
			 
			}
		});
		// The same field later holds the confirmation and delete-progress dialogs; the handlers
		// dismiss whatever it holds at that moment.
		MyLoadDialog= MyProgressDialog.MyLoadShowDialog(this, null);
		//按类型初始化列表和标题
		if(indexclass!=1&&indexclass!=3){
			InitGridView();
			txt_titiles.setText("关注的品牌");
		}else{
			InitListView();
			switch (indexclass) {
			case 1:
			txt_titiles.setText("收藏的宝贝");
				break;
			default:
			txt_titiles.setText("我的足迹");
				break;
			}
		}
	    getLoadDate();
	}
	//初始化删除id参数
	public void getAddid(Map<String, String> mapid){
		 switch (indexclass) {
		 case 1:
			if(mapid==null) {
				collectiongoodid="";
				break;
			}
			// Ids accumulate as ",a,b,…". getDeleteDate drops the first character, and deselecting
			// removes the whole ",id" with replaceAll.
			collectiongoodid+=","+mapid.get("goodid");
			break;
		case 2:
			if(mapid==null) {
                collectionbrandid="";
			break;
			}
		    collectionbrandid+=","+mapid.get("brandid");
			break;
		case 3:
			if(mapid==null) {
				footmarkid="";
				break;
			}
			footmarkid+=","+mapid.get("footmarkid");
			break;
		}
	}
	//初始化listview
	private void InitListView() {
	    mPullListView=(PullToRefreshLayout)findViewById(R.id.list_pullref);
	    mPullListView.setVisibility(View.VISIBLE);
		listview=(PullableListView) findViewById(R.id.pullablelistview);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listview.setDivider(new ColorDrawable(Color.WHITE));
		listview.setVerticalScrollBarEnabled(false);
		// Brand and goods rows get 30px white gaps and 10dp padding, and footprints override both
		// below.
		listview.setDividerHeight(30);
		padding=FactoryTools.dip2px(BadyStateActivity.this, 10);
		listview.setPadding(padding, padding,padding, padding);
		if(indexclass==3){
		 listview.setDividerHeight(0);//足迹时上下排列
		 listview.setPadding(0, 0,0, 0);
		}
		mylistadpater=new MyListAdapter();
		listview.setAdapter(mylistadpater);
		//listview 点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Rows open details only outside edit mode; in edit mode only the checkbox reacts.
				if(txt_gong.getText().toString().equals("编辑")){
					Intent in=new Intent(BadyStateActivity.this, BabyDetailsActivity.class);
					in.putExtra("mapbrand", (Serializable)pagedata.data.get(position));
					startActivity(in);
					overridePendingTransition(R.anim.push_out_right,R.anim.push_out_left);
				}
			}
		});
	  //快速滑动时暂停加载图片
	  listview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,false, true));
	  mPullListView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			// Pull-down restarts at page 1 and drops every selection, because positions are about
			// to be refilled.
			pages=1;
			selectedMap.clear();
		    getLoadDate();
		}
		
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// For types 1 and 2, the next page enlarges the requested window, so the whole list is
		// fetched again and replaced.
		pages++;
	    getLoadDate();
		}
	   });
	}

	//初始化gridview
	private void InitGridView(){
		mPullGridView=(PullToRefreshLayout)findViewById(R.id.grid_pullref);
		gridview=(PullableGridView)findViewById(R.id.pullablegridview);
		mPullGridView.setVisibility(View.VISIBLE);
		gridview.setNumColumns(2);
		//设置gridview填充
		padding=FactoryTools.dip2px(BadyStateActivity.this, 10);
		gridview.setPadding(padding, padding,padding, padding);
		gridview.setNumColumns(2);
		gridview.setVerticalScrollBarEnabled(false);
		// Gaps of 20px between cells in both directions.
		gridview.setVerticalSpacing(20);
		gridview.setHorizontalSpacing(20);
		mygridadpater=new MyGridAdapter();
		gridview.setAdapter(mygridadpater);
		// Each grid image gets a fixed height: half the second value from getWindowManager, minus
		// twice the padding plus 10. With padding = 30 px and a value of 1280, the height is 640 − 70
		// = 570.
		imageHeight=(FactoryTools.getWindowManager(BadyStateActivity.this)[1]/2)-(padding*2+10);
	  //  pullgridview点击事件
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			if(txt_gong.getText().toString().equals("编辑")){
				Intent in=new Intent(BadyStateActivity.this, BrandMenuActivity.class);
				in.putExtra("mapbrand", (Serializable)pagedata.data.get(position));
				startActivity(in);
				overridePendingTransition(R.anim.push_out_right,R.anim.push_out_left);
				}
			}
			
		});
	  //快速滑动时暂停加载图片
		gridview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,false, true));
		mPullGridView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pages=1;
				selectedMap.clear();
			    getLoadDate();
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			pages++;
		    getLoadDate();
			}
		});
		getLoadDate();
	}
	//获取页面数据
	private void getLoadDate(){
		Gson gson = new Gson();
		Handler mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				try {
				// Dismissing before parsing means the spinner closes even when parsing later
				// fails.
				MyLoadDialog.dismiss();
				// pages == 1 means a pull-down refresh just ended; a higher value means a
				// load-more ended.
				if(indexclass==2){
					if(pages==1){
						mPullGridView.refreshFinish(PullToRefreshLayout.SUCCEED);
					}else{
						mPullGridView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}else{
					if(pages==1){
						mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
					}else{
						mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
				}
				// 处理服务器返回数据
				String json = (String) msg.obj;
				// A body equal to "exception" marks a failed request, and nothing is parsed.
				if (json.equals("exception")) {
					Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
					return;
				}
			    // The TypeToken keeps the generic element types, which erasure would otherwise
			    // lose, so each row arrives as a Map<String, String>.
			    ListCommodity<Map<String, String>> liscomm = gson.fromJson(json,
					new TypeToken<ListCommodity<Map<String, String>>>() {
					}.getType());
				if(indexclass==3){
					//足迹按页追加，刷新第一页时先清空旧数据
					if(pages==1){
						pagedata.data.clear();
					}
					pagedata.data.addAll(liscomm.data);
					pagedata.count=liscomm.count;
				}else{
					// Types 1 and 2 receive rows 0 through pages*20 at once, so the response
					// replaces pagedata.
					pagedata = liscomm;
				}
				Log.e("count",pagedata.data.size()+"");
			    if(pagedata.data.size()==0&&indexclass==2){
			    	 Toast.makeText(getApplicationContext(), "暂无关注的品牌！", Toast.LENGTH_SHORT).show();
			    }else if(pagedata.data.size()==0){
			    	 Toast.makeText(getApplicationContext(), "暂无宝贝列表！", Toast.LENGTH_SHORT).show();
			    }
				if (indexclass==2) {
					// Load-more stays enabled while getPageCount() is above the current page: a
					// count of 3 enables it on page 1 and disables it on page 3.
					if(pagedata.getPageCount()>pages){
						mPullGridView.setLoadpullUp(true);
					}else{
						mPullGridView.setLoadpullUp(false);
					}
				    mygridadpater.notifyDataSetChanged();
				}else{//listview
					if(pagedata.getPageCount()>pages){
						mPullListView.setLoadpullUp(true);
					}else{
						mPullListView.setLoadpullUp(false);
					}
					mylistadpater.notifyDataSetChanged();
				}
			    // After page one, positions are new, so the count and all three id strings start
			    // over.
			    if(pages==1){
			    	selectedCount=0;
			    	footmarkid="";
					collectiongoodid="";
					collectionbrandid="";
				    txt_suan.setText("删除("+selectedCount+")");
			    }
			    // Rows that have just arrived are unselected, so after any load the select-all
			    // icon shows unchecked.
			    img_selsect.setImageResource(R.drawable.select_2);
			    img_selsect.setTag(false);
							} catch (Exception e) {
								// Any exception from parsing or updating the views, such as a
								// missing field, ends here with a generic toast.
								Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
							}
							super.handleMessage(msg);
						}
					};
		// A null login map means no member is logged in: no request is sent, and the pull layout's
		// refresh state is not finished here.
		if(MainGuideActivity.mga.maplogin==null){
				MyLoadDialog.dismiss();
				Toast.makeText(getApplicationContext(),"您还没有登录哟",Toast.LENGTH_SHORT).show();
		}else{
			Map<String, String>parms=new HashMap<String, String>();
			parms.put("from", "0");
			// Types 1 and 2 request from 0 to pages*20, so page 3 sends from=0, to=60.
			parms.put("to", (pages*20)+"");
			parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
			if(indexclass==1){
				HttpUtils.sendGetMessage(parms, HttpUtils.path + "collection/good/get", mHandler, this);
			}else if(indexclass==2){
				HttpUtils.sendGetMessage(parms, HttpUtils.path + "collection/brand/get", mHandler, this);
			}else if(indexclass==3){
				// Footprints instead send an offset: page 3 sends from=40, to=20.
				parms.put("from", (pages-1)*20+"");
				parms.put("to", "20");
				HttpUtils.sendGetMessage(parms, HttpUtils.path + "footmark/get", mHandler, this);
			}
		}
	}
	//删除页面选中的数据
	private String footmarkid,collectiongoodid,collectionbrandid;
	/**
	 * Posts the selected ids of the current type to its delete endpoint; on success it reloads
	 * from page one and leaves edit mode.
	 */
	private void getDeleteDate(){
		MyLoadDialog= MyProgressDialog.MyLoadShowDialog(this,"正在删除...请稍等");
		Gson gson = new Gson();
		Handler mHandler = new Handler(){
		@Override
				public void handleMessage(Message msg) {
				try {
				// 处理服务器返回数据
				String json = (String) msg.obj;
				if (json.equals("exception")) {
					MyLoadDialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
					return;
					}
			    Map<String, String>mapdatet = gson.fromJson(json,
				new TypeToken< Map<String, String>>() {
				}.getType());
			    // The reply must carry an "error" key, and an empty value means success. A missing
			    // key throws, which the catch below reports.
			    if(mapdatet.get("error").length()!=0){
			    	 MyLoadDialog.dismiss();	
			    	 Toast.makeText(getApplicationContext(),mapdatet.get("error"), Toast.LENGTH_SHORT).show();
			    }else{
				    pages=1;
				    // Emptying the data and selections before the reload leaves no stale positions
				    // in selectedMap.
				    pagedata.data.clear();
				    selectedMap.clear();
				    getLoadDate();//重新加载数据
				    // The label is "完成" at this point, so the simulated click switches back to
				    // browsing and hides the bottom bar.
				    txt_gong.performClick();
				    Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
			    }
				} catch (Exception e) {
		    	Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
			super.handleMessage(msg);
		}
	};
	Map<String, String>parms=new HashMap<String, String>();
	// There is no login check here, so maplogin must be non-null when this runs.
	parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
	// Any other indexclass sends no request.
	switch (indexclass) {
	case 1:
		// substring(1) removes the leading comma, turning ",12,15" into "12,15". The string must
		// therefore hold at least one id, which the selectedCount check before the dialog aims to
		// ensure.
		parms.put("goodid", collectiongoodid.substring(1));
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "collection/good/delete", mHandler, this);
		break;
	case 2:
		parms.put("brandid", collectionbrandid.substring(1));
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "collection/brand/delete", mHandler, this);
		break;
	case 3:
		parms.put("footmarkid", footmarkid.substring(1));
		HttpUtils.sendPostMessage(parms, HttpUtils.path + "footmark/delete", mHandler, this);
		break;
     }
   }
	//圖片的高度
	private int imageHeight=0;
	/**
	 * Reads pagedata directly, so notifyDataSetChanged is enough even after the load handler
	 * replaces pagedata.
	 */
	private class MyGridAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return pagedata.data.size();
		}
		@Override
		public Object getItem(int position) {
			return pagedata.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			 ViewHolder vh;  
		     final Map<String, String> mapdata = pagedata.data.get(position);
		     // Rows are inflated once and then recycled; the holder saves repeated view lookups.
		     if(convertView == null){  
			 vh = new ViewHolder();  
	         convertView = LayoutInflater.from(BadyStateActivity.this).inflate(R.layout.item_home, null);  
	         vh.imgBrand = (ImageView) convertView.findViewById(R.id.img_brand); 
	         vh.img_select = (ImageView) convertView.findViewById(R.id.img_select);
	         convertView.setTag(vh);  
	}else{  
	            vh = (ViewHolder) convertView.getTag();  
	}  
		    if(txt_gong.getText().equals("编辑")){
			vh.img_select.setVisibility(View.GONE);
			}else{//编辑状态
			 vh.img_select.setVisibility(View.VISIBLE);
			  // A position with no map entry counts as unselected.
			  if(selectedMap.get(position)!=null&&selectedMap.get(position)){
					vh.img_select.setImageResource(R.drawable.select_2_2);
					vh.img_select.setTag(true);
				}else{
					vh.img_select.setImageResource(R.drawable.select_2);
					vh.img_select.setTag(false);
				}
			}
			// Edits the image's existing LayoutParams in place, so the new height only applies
			// when the row is laid out after this.
			RelativeLayout.LayoutParams  rp=(RelativeLayout.LayoutParams)vh.imgBrand.getLayoutParams();
			rp.height=imageHeight;			
			// Picasso shows default_1 while loading and if loading fails.
			Picasso.with(BadyStateActivity.this).load(mapdata.get("simg")).  
            placeholder(R.drawable.default_1). error(R.drawable.default_1).into(vh.imgBrand);
			//单选按钮
			vh.img_select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView img_select=(ImageView)v;
					if(selectedMap.get(position)!=null&&selectedMap.get(position)){
						selectedMap.put(position, false);
						img_select.setImageResource(R.drawable.select_2);
						selectedCount--;
						//删除拼接数据
						collectionbrandid=collectionbrandid.replaceAll(","+mapdata.get("brandid")+"(?=,|$)", "");
					}else{
						selectedMap.put(position, true);
						img_select.setImageResource(R.drawable.select_2_2);
						selectedCount++;
						collectionbrandid+=","+mapdata.get("brandid");//拼接数据
					}
					txt_suan.setText("删除("+selectedCount+")");
				   // The select-all icon is checked only when every loaded row is selected.
				   if(selectedCount==pagedata.data.size()){
						img_selsect.setImageResource(R.drawable.select_2_2);
						img_selsect.setTag(true);
					}else{
						img_selsect.setImageResource(R.drawable.select_2);
						img_selsect.setTag(false);
					}
				   MyGridAdapter.this.notifyDataSetChanged();//更新显示
				}
			});
			return convertView; 
		}
		class ViewHolder{
		ImageView imgBrand,img_select;
		}
	}
	
	//列表适配器
	class MyListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			 return pagedata.data.size();
		}

		@Override
		public Object getItem(int position) {
			return pagedata.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			 return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) { 
			 ViewHolder vh;  
		     final Map<String, String> goods = pagedata.data.get(position);  
		if(convertView == null){  
		     vh = new ViewHolder();  
		     convertView = LayoutInflater.from(BadyStateActivity.this).inflate(R.layout.item_searchbady, null);  
		     vh.img_head = (ImageView) convertView.findViewById(R.id.img_head); 
		     vh.txt_price=(TextView)convertView.findViewById(R.id.txt_price);  
		     vh.txt_title=(TextView)convertView.findViewById(R.id.txt_title); 
		     vh.txt_zan=(TextView)convertView.findViewById(R.id.txt_zan); 
		     vh.img_select=(ImageView)convertView.findViewById(R.id.img_select); 
		// The date header view is only looked up for footprints; for other types it stays null,
		// and the date block below is skipped for them.
		if(indexclass==3){
		  vh.txt_ortime=(TextView)convertView.findViewById(R.id.txt_ortime); 	
		}
		    convertView.setTag(vh);  
		}else{  
		     vh = (ViewHolder) convertView.getTag();  
		        }  
		     // Relies on the row root being a LinearLayout with at least two children; in edit
		     // mode the left padding shrinks to make room for the checkbox.
		     if(txt_gong.getText().equals("编辑")){
			 ((LinearLayout) convertView).getChildAt(1).setPadding(20, 20,20, 20);
			 vh.img_select.setVisibility(View.GONE);
			 }else{
			 ((LinearLayout) convertView).getChildAt(1).setPadding(10, 20,20, 20);
			 vh.img_select.setVisibility(View.VISIBLE);
			  if(selectedMap.get(position)!=null&&selectedMap.get(position)){
					vh.img_select.setImageResource(R.drawable.select_2_2);
					vh.img_select.setTag(true);
				}else{
					vh.img_select.setImageResource(R.drawable.select_2);
					vh.img_select.setTag(false);
				}
			}
			if(indexclass==3){
			// The header shows the part of "dt" before its first space, and only when it differs
			// from the previous row's: "d1 10:00" followed by "d1 12:00" hides the second header.
			// Row 0 compares with "" and so shows its header whenever the date is non-empty.
			String dt=goods.get("dt").split(" ")[0];
			String times="";
			if(position>0){
				times=pagedata.data.get(position-1).get("dt").split(" ")[0];
			}
			if(times.equals(dt)){
			  vh.txt_ortime.setVisibility(View.GONE);
			}else{
			  vh.txt_ortime.setVisibility(View.VISIBLE);
			  vh.txt_ortime.setText(dt);
			}
		}
		Picasso.with(BadyStateActivity.this).load(goods.get("simg")).  
        placeholder(R.drawable.default_1). error(R.drawable.default_1).into(vh.img_head);
		vh.txt_title.setText(goods.get("title"));
		// Price and collection count come straight from the row map as strings.
		vh.txt_price.setText("¥"+goods.get("minprice"));
		vh.txt_zan.setText("♡ "+ goods.get("collectioncount"));
  //单选按钮
	vh.img_select.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageView img_select=(ImageView)v;
			if(selectedMap.get(position)!=null&&selectedMap.get(position)){
				selectedMap.put(position, false);
				img_select.setImageResource(R.drawable.select_2);
				selectedCount--;
				//删除拼接数据
				switch (indexclass) {
				case 1:
					collectiongoodid=collectiongoodid.replaceAll(","+goods.get("goodid")+"(?=,|$)", "");
					break;
				default:
				    footmarkid=footmarkid.replaceAll(","+goods.get("footmarkid")+"(?=,|$)", "");
					break;
				}
			}else{
				selectedMap.put(position, true);
				img_select.setImageResource(R.drawable.select_2_2);
				selectedCount++;
				switch (indexclass) {
				case 1:
					collectiongoodid+=","+goods.get("goodid");//拼接数据
					break;
				default:
				    footmarkid+=","+goods.get("footmarkid");//拼接数据
					break;
				}
			}
			txt_suan.setText("删除("+selectedCount+")");
		   if(selectedCount==pagedata.data.size()){
				img_selsect.setImageResource(R.drawable.select_2_2);
				img_selsect.setTag(true);
			}else{
				img_selsect.setImageResource(R.drawable.select_2);
				img_selsect.setTag(false);
			}
		   MyListAdapter.this.notifyDataSetChanged();//更新显示
		}
	});
		 return convertView;  
		}
		//保存视图对象  
		class ViewHolder{   
		 ImageView img_head,img_select;  
		 TextView txt_price,txt_title,txt_zan,txt_ortime;  
		}  
	}

	/**
	 * A right swipe closes the screen: the lift point must be more than 50px right of the
	 * touch-down point, with less than 50px of vertical drift either way. Down (100,400) and up
	 * (200,430) closes it. Returning true consumes that up event.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction()==MotionEvent.ACTION_DOWN) {
			x1=ev.getX();
			y1=ev.getY();
		}
		if(ev.getAction()==MotionEvent.ACTION_UP){
			x2=ev.getX();
			y2=ev.getY();
			if(x2-x1>50&&y1-y2<50&&y2-y1<50){
				finish();
				overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Touch-down and lift coordinates of the latest gesture, shared between its ACTION_DOWN and
	 * ACTION_UP.
	 */
	float x1,x2,y1,y2;
	@Override
	protected void onRestart() {
		// Types 1 and 2 refetch the window 0..pages*20 when the user returns, for example from a
		// detail screen; footprints are not reloaded.
		if (indexclass==1||indexclass==2) {
		getLoadDate();
		}
		super.onRestart();
	}
	
	public void onResume() {
		super.onResume();
		// The page name comes from the title text, so txt_titiles must already be set, which
		// onCreate does; onPause ends the same name.
		MobclickAgent.onPageStart(txt_titiles.getText().toString());
		MobclickAgent.onResume(this);
	}
	
	//activty走向后台
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(txt_titiles.getText().toString()); 
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed leaks its window, so it is
		// dismissed first.
		if (MyLoadDialog!=null&&MyLoadDialog.isShowing())
			MyLoadDialog.dismiss();
		super.onDestroy();
	}
}
