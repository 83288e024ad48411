/*
 * Runs a product search screen. The user types a keyword or taps a saved one, the goods that match
 * come from the server and fill a pull-to-refresh list, and recommended goods are loaded instead
 * when a search finds nothing. Both request methods share the pages counter, the refbol in-flight
 * flag and the pagedata result, and each response handler replaces pagedata whole before redrawing
 * the adapter. The selectbol flag records which query last produced results, so pull-down and
 * pull-up re-run that same query. A search that finds goods is stored as a keyword tag in a shared
 * map, which is written to disk and reloaded into the tag grid.
 */
package com.dralabex.homefragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.ListCommodity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.braberia.MyProgressDialog;
import com.beldeto.PullToRefreshLayout;
import com.beldeto.PullableListView;
import com.squareup.picasso.Picasso;
import com.tool.FactoryTools;
import com.tool.HttpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 界面
 */
public class HomeSearchActivity extends Activity {
	private PullableListView listview;
	private MyBaseAdapter resultAdapter;
	private EditText selectedit;
	/**
	 * Holds the keyword tags. onCreate fills it with defaults, and getGridLayInit replaces it with
	 * the stored list when one exists, after which it is the same list object held in the shared
	 * map.
	 */
	private List<String> listitle = new ArrayList<String>();	
	private PullToRefreshLayout mPullListView;
	/**
	 * Current page number, starting at 1. Each request asks for rows 0 to pages*20, so the list
	 * always holds every page loaded so far.
	 */
	private int pages=1;
	/**
	 * Latest server response. The adapter reads from it directly, so replacing it and calling
	 * notifyDataSetChanged is how the list gets updated.
	 */
	private ListCommodity<Map<String, String>> pagedata = new ListCommodity<Map<String, String>>();
	private Dialog MyLoadDialog;
	private BitmapUtils bitmapUtils = null;
	 /**
	  * True while a request is outstanding. Both request methods do nothing while it is set, so
	  * taps or pulls made during a request are dropped.
	  */
	 private Boolean refbol = false;
	 /**
	  * True when the last search returned goods; it decides whether refresh and load-more re-run
	  * the search or the recommend query.
	  */
	 private Boolean selectbol=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_homesearch);	
		 // Registers this activity in the list kept by MainGuideActivity.mga.
		 MainGuideActivity.mga.lisactivity.add(this);  
		 bitmapUtils = new BitmapUtils(this);
		 // Images loaded through bitmapUtils show default_1 while loading and then fade in over
		 // 500 ms.
		 bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		 AlphaAnimation ta=new AlphaAnimation(0, 1);
		 ta.setDuration(500);
		 bitmapUtils.configDefaultImageLoadAnimation(ta);	
		 ImageView txt_delete = (ImageView) findViewById(R.id.txt_delete);
		 selectedit = (EditText) findViewById(R.id.edi_search);	  
	     selectedit.setHint("搜索\"生日\"宝贝");
	     txt_delete.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				selectedit.setText("");
			}
		});
	     ImageView img_cancel = (ImageView) findViewById(R.id.img_cancel);
	     img_cancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();					
			}
		});
	     TextView txt_search = (TextView) findViewById(R.id.txt_search);
	     txt_search.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Restarts from page 1 so a new keyword does not inherit the page count of the
				// previous one.
				MyLoadDialog = MyProgressDialog.MyLoadShowDialog(HomeSearchActivity.this,null);
				pages=1;
				getSearchDate();											
			}
		});
	     // Each of the five image buttons gets its own listener carrying its position, 1 to 5.
	     findViewById(R.id.img_serh1).setOnClickListener(new MyClickAccountre(1)); 
			findViewById(R.id.img_serh2).setOnClickListener(new MyClickAccountre(2)); 
			findViewById(R.id.img_serh3).setOnClickListener(new MyClickAccountre(3)); 
			findViewById(R.id.img_serh4).setOnClickListener(new MyClickAccountre(4)); 
			findViewById(R.id.img_serh5).setOnClickListener(new MyClickAccountre(5)); 			
			// Default tags, kept only if no saved history is found. They must be added before
			// getGridLayInit reads listitle.
			listitle.add("被子");listitle.add("家纺");listitle.add("男票");listitle.add("四件套");
			listitle.add("双立人");listitle.add("女装");listitle.add("抱枕");listitle.add("雪坊裙");	
			getGridLayInit();
			getInit();
	}
	
	/**
	* 加载搜索历史标签（最多8个）
	*/ 
	 
	private void getGridLayInit(){
		// Loads the shared map on first use so the lookup below does not hit a null map.
		if(MainGuideActivity.mga.mapobject==null)
		MainGuideActivity.mga.getMapObject();
		if(MainGuideActivity.mga.mapobject.get("商品搜索") != null){
			listitle=(List<String>) MainGuideActivity.mga.mapobject.get("商品搜索");		
		}
		 GridLayout grid_lay = (GridLayout) findViewById(R.id.grid_lay);	
		grid_lay.removeAllViews();
		// Draws at most eight tags, one TextView each; with 10 saved keywords only the first 8
		// appear.
		for(int i=0;i<listitle.size();i++){
			if(i==8)break;
        	final String str=listitle.get(i);
        	TextView txt=new TextView(this);
        	txt.setText(str);
        	txt.setPadding(10, 5, 10, 5);
        	txt.setTextSize(15);
        	txt.setOnClickListener( new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					// Puts the tag text into the search box, because that box is what
					// getSearchDate reads, then runs a fresh page-1 search.
					MyLoadDialog = MyProgressDialog.MyLoadShowDialog(HomeSearchActivity.this,"正在玩命搜索...");
					selectedit.setText(str);
					pages=1;
					getSearchDate();
				}
			});
        	// Four background shapes are spread over the eight slots in pairs; for example, slots
        	// 0 and 5 share lable1_shapes.
        	if(i==0 || i==5)txt.setBackgroundResource(R.drawable.lable1_shapes);
        	if(i==1 || i==7)txt.setBackgroundResource(R.drawable.lable2_shapes);
        	if(i==2 || i==4)txt.setBackgroundResource(R.drawable.lable3_shapes);
        	if(i==3 || i==6)txt.setBackgroundResource(R.drawable.lable4_shapes);
        	GridLayout.LayoutParams lp =new GridLayout.LayoutParams();
        	lp.setMargins(10,5,5,10);
        	txt.setLayoutParams(lp);
        	grid_lay.addView(txt);
        }
	}
	/**
	 * Puts the current keyword at the front of the history and drops the last entry, so the list
	 * length stays the same: with eight tags, a new keyword pushes out the oldest. Blank keywords
	 * and ones already present are ignored, and the whole shared map is then written to
	 * MainGuideActivity.mga.path.
	 */
	private void getSetQueryRecord(){	
		String title=selectedit.getText().toString().trim();
		if(listitle.contains(title)||title.length()==0)return;
		listitle.add(0, title);
		listitle.remove(listitle.size()-1);
		if(MainGuideActivity.mga.mapobject==null)
		MainGuideActivity.mga.getMapObject();
		MainGuideActivity.mga.mapobject.put("商品搜索", listitle);
		FactoryTools.getWriteObject(MainGuideActivity.mga.mapobject,MainGuideActivity.mga.path); 		
	}
		
	/**
	 * Sets up the result list. It must run after setContentView because it looks up views by id.
	 */
	private void getInit() {
		mPullListView = (PullToRefreshLayout) findViewById(R.id.list_pullref);
		listview = (PullableListView) findViewById(R.id.pullablelistview);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listview.setDivider(new ColorDrawable(Color.WHITE));
		listview.setDividerHeight(30);
		listview.setVerticalScrollBarEnabled(false);
		resultAdapter = new MyBaseAdapter();								//init listview					
		listview.setAdapter(resultAdapter);	
		// Converts 10 dp of padding to pixels for this screen's density.
		int pid=FactoryTools.dip2px(this, 10);
		listview.setPadding(pid, pid, pid,pid);				
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override		
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {					
				Intent intent = new Intent(HomeSearchActivity.this, BabyDetailsActivity.class);	
				// position indexes pagedata.data directly, which matches the row because the
				// adapter reads the same list.
				intent.putExtra("mapbrand", (Serializable) pagedata.data.get(position));	
				startActivity(intent);							
				overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
		});	 
		// Pauses and resumes bitmapUtils loading while the list scrolls or flings.
		listview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
		mPullListView.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {						
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-down reloads from page 1; pull-up increments pages, so the next request
				// covers one more page of 20.
				pages=1;
				if(selectbol)getSearchDate();
				else getTuiDate();
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pages++;
				if(selectbol)getSearchDate();
				else getTuiDate();
			}
		});
	}
	
	/**
	 * 搜索
	 */
	private void getSearchDate() {
		// Requests search results for the text in the box, and does nothing at all while another
		// request is still running.
		if (!refbol) {
			refbol = true;			
			final Gson gson = new Gson();
			// The handler is created on the UI thread, so handleMessage runs there and may touch
			// views; the response arrives as a String in msg.obj.
			Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Cleared first so that getTuiDate, called below on an empty result, is not
					// blocked by this request's flag.
					refbol = false;
					try {
						if (MyLoadDialog != null) MyLoadDialog.dismiss();
						// pages tells which gesture started the request: page 1 ends a refresh,
						// and any higher page ends a load-more.
						if (pages == 1)mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
						else mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						String json = (String) msg.obj;														
						// The string exception marks a failed request, and the previous list is
						// left as it was.
						if (json.equals("exception")) {
							Toast.makeText(getApplicationContext(),R.string.exception, Toast.LENGTH_SHORT).show();
							return;
						}	
						
						pagedata = gson.fromJson(json, new TypeToken<ListCommodity<Map<String, String>>>() {}.getType());
						// With no matches, the list area is hidden, the recommend label is shown
						// and recommended goods are loaded with the current pages value.
						if(pagedata.data.size()==0){
							Toast.makeText(getApplicationContext(),"未找到符合条件的宝贝", Toast.LENGTH_SHORT).show();
							mPullListView.setVisibility(View.INVISIBLE);
							findViewById(R.id.txt_tui).setVisibility(View.VISIBLE);
							selectbol=false;
							getTuiDate();
						}else{
							// Only a search that found goods is saved to the history.
							getSetQueryRecord();//存储搜索内容
							mPullListView.setVisibility(View.VISIBLE);
							selectbol=true;
							findViewById(R.id.txt_tui).setVisibility(View.GONE);
						}	
						
						// Pull-up stays enabled while more pages exist: with 5 pages on the server
						// it is on when pages is 2 and off when pages is 5.
						if (pagedata.getPageCount() > pages)	mPullListView.setLoadpullUp(true);
						else mPullListView.setLoadpullUp(false);			
						resultAdapter.notifyDataSetChanged();					
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),R.string.exceptions, Toast.LENGTH_SHORT).show();
					}
					super.handleMessage(msg);
				}
			};
			Map<String, String> parms = new HashMap<String, String>();				
			parms.put("from","0");
			// from stays at 0 and to grows with pages, so page 3 asks for rows 0 to 60 and the
			// reply replaces the whole list.
			parms.put("to",pages*20+"");
			parms.put("title",selectedit.getText().toString().trim());		
			HttpUtils.sendGetMessage(parms, HttpUtils.path + "good/get",mHandler,this);
		}
	}
	/**
	 * 
	 * 推荐
	 * 
	 */
	private void getTuiDate() {
		// Loads recommended goods with the same paging and in-flight rules as getSearchDate, but
		// leaves selectbol and the history untouched.
		if (!refbol) {
			refbol = true;			
			final Gson gson = new Gson();
			Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					refbol = false;
					try {
						if (MyLoadDialog != null) MyLoadDialog.dismiss();
						if (pages == 1)mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
						else mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
						String json = (String) msg.obj;														
						if (json.equals("exception")) {
							Toast.makeText(getApplicationContext(),R.string.exception, Toast.LENGTH_SHORT).show();
							return;
						}								
						pagedata = gson.fromJson(json, new TypeToken<ListCommodity<Map<String, String>>>() {}.getType());
						// An empty recommend reply leaves the list's visibility as it was.
						if(pagedata.data.size()!=0){							
							mPullListView.setVisibility(View.VISIBLE);							
						}	
												
						if (pagedata.getPageCount() > pages)	mPullListView.setLoadpullUp(true);
						else mPullListView.setLoadpullUp(false);			
						resultAdapter.notifyDataSetChanged();					
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),R.string.exceptions, Toast.LENGTH_SHORT).show();
					}
					super.handleMessage(msg);
				}
			};
			Map<String, String> parms = new HashMap<String, String>();				
			parms.put("from","0");
			parms.put("to",pages*20+"");
			// isrecommend takes the place of the title filter that a search sends.
			parms.put("isrecommend","1");
			HttpUtils.sendGetMessage(parms, HttpUtils.path + "good/get",mHandler,this);
		}
	}
	@Override
	protected void onRestart() {
		 super.onRestart(); 
	}
		
/**
 * 数据列表 listview
 */
	private class MyBaseAdapter extends BaseAdapter {
		/**
		 * Count, items and ids all come from pagedata.data at call time, so the adapter keeps no
		 * copy of its own.
		 */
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> goods=pagedata.data.get(position);	
			ViewHolder vh = null;			
			// Each row is inflated once and its child views are cached in a ViewHolder tag;
			// recycled rows only rebind their text and image.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(HomeSearchActivity.this).inflate(R.layout.item_searchbady, null);
				vh.img_head = (ImageView) convertView.findViewById(R.id.img_head);					
				vh.txt_price = (TextView) convertView.findViewById(R.id.txt_price);
				vh.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
				vh.txt_zan = (TextView) convertView.findViewById(R.id.txt_zan);							
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}			
			vh.txt_title.setText(goods.get("title"));
			vh.txt_price.setText("¥"+goods.get("minprice"));
			vh.txt_zan.setText("♡ "+goods.get("collectioncount"));						
			// Picasso shows default_1 while the product image loads and also when loading fails.
			Picasso.with(HomeSearchActivity.this).load(goods.get("simg"))
	        .placeholder(R.drawable.default_1)
	        .error(R.drawable.default_1)
	        .into(vh.img_head);		
			return convertView;
		}
		class ViewHolder {
			ImageView img_head;
			TextView txt_price, txt_title, txt_zan;
		}
	}	
	/*
	 * 右滑关闭界面
	 */
	float x1, x2, y1, y2;
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch passes through here before any child view sees it, so the swipe also works
		// over the list.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();	y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();	y2 = event.getY();
			// A rightward swipe of more than 50 px with less than 50 px of vertical drift closes
			// the screen. For example, down at (100, 200) and up at (180, 230) gives 80 across and
			// 30 down, so the screen finishes and the event is consumed.
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
				finish();
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}		
	class MyClickAccountre implements View.OnClickListener{
		 /**
		  * Position of the image button, 1 to 5, as set in onCreate.
		  */
		 private int index = 0;	
		 public MyClickAccountre(int index){
		     this.index=index;
		 }		
		@Override
		public void onClick(View v) {
		}	
	}
	@Override
	protected void onDestroy() {
		// Dismisses a loading dialog that is still showing before the window goes away.
		if(MyLoadDialog!=null&&MyLoadDialog.isShowing())
		MyLoadDialog.dismiss();	
		 super.onDestroy();
	}
	
	 /**
	  * Load callback for bitmapUtils that shows each loaded bitmap through a fade instead of at
	  * once.
	  */
	 public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

	        private final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);

	        @Override
	        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
	            fadeInDisplay(container, bitmap);
	        }

	        private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
	            // Layers a transparent drawable under the loaded bitmap; startTransition(500) then
	            // fades from the first layer to the bitmap over 500 ms.
	            final TransitionDrawable transitionDrawable =
	                    new TransitionDrawable(new Drawable[]{
	                            TRANSPARENT_DRAWABLE,
	                            new BitmapDrawable(imageView.getResources(), bitmap)
	                    });
	            imageView.setImageDrawable(transitionDrawable);
	            transitionDrawable.startTransition(500);

	        }
	    }
}
