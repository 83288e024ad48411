/*
 * A shopping-cart screen controller bound to a layout and host Activity passed in from outside:
 * onCreateView wires the views and listeners, then loads the member's cart through AsyncHttpUtils,
 * and the inner adapter draws one ShoppingBag per row. Shared fields hold the selection
 * (selectedMap by position, the lisshoppbag and lisbrand lists, selectcount, countprice) and the
 * mode: browse while the top button reads "编辑", edit while it reads "完成". In edit mode the row
 * plus/minus buttons queue changes in lismap, which is sent as one batch on leaving edit mode; the
 * attribute popup sends a single update at once. Setting refbol before notifyDataSetChanged makes
 * the adapter's next getCount reset totals and selection, so reloads, deletes and mode switches
 * all set it.
 */
package com.dralabex.waywardpoint;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.entity.BabyDetails;
import com.entity.ListCommodity;
import com.entity.ShoppingBag;
import com.dralabex.homefragme.BabyDetailsActivity;
import com.dralabex.ifragme.ConfirmOrderActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.braberia.FlowLayout;
import com.braberia.MyProgressDialog;
import com.beldeto.PullToRefreshLayout;
import com.beldeto.PullToRefreshLayout.OnRefreshListener;
import com.beldeto.PullableListView;
import com.squareup.picasso.Picasso;
import com.tool.AsyncHttpUtils;
import com.tool.FactoryTools;
import com.tool.IOAuthReturnCallBack;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车
 */
public class ShoppingBagFragmentActivity {

	/**
	 * Created in onCreateView before the list gets it and before the first load, because every
	 * network callback calls notifyDataSetChanged on it.
	 */
	public MyBaseAdapter mba;  //创建一个适配器对象
	public PullToRefreshLayout mPullListView;  //创建下拉操作类刷新加载更多的布局
	private PullableListView listView;  //创建可下拉的listview控件
	private LinearLayout messageLayout;
	private Activity fa;  //创建内部的Activity对象
	private TextView txt_suan;
	/**
	 * Reset to 1 by pull-down and incremented by load-more; compared with pagedata.getPageCount()
	 * to allow pull-up, and picks which finish call ends the gesture.
	 */
	public int pages=1;  //当前第几页
	/**
	 * Replaced wholesale on each successful load; its data list is the adapter's source, and the
	 * keys of selectedMap are positions in that list.
	 */
	public ListCommodity<ShoppingBag> pagedata=new ListCommodity<ShoppingBag>();
	private SpannableString msp;  //字符串变色的类
	/**
	 * Selected rows handed to ConfirmOrderActivity at checkout; kept in step with lisshoppbag by
	 * the select-all and row checkbox handlers.
	 */
	private List<ShoppingBag> lisbrand=new ArrayList<ShoppingBag>(); //创建一个结算时保存的对象集合
	private TextView txt_badyprices;
	/**
	 * Stock total of the values in the last attribute group that AddAttribute walked, shown when
	 * no attribute is chosen.
	 */
	private int zongcount=0;
	public TextView txt_ebi;
	/**
	 * Number of checked rows; when it equals the row count, the select-all icon turns on.
	 */
	private int selectcount=0;  //创建已选的个数
	/**
	 * Its Boolean tag holds the select-all state; the adapter's reset sets the tag to false, and
	 * the click handler casts it, so the reset must run before the first click.
	 */
	private ImageView img_selsect; //创建全选的按钮
	/**
	 * When true, the adapter's next getCount clears the total, the selection lists and the action
	 * label, then sets this back to false.
	 */
	private Boolean refbol=true;
	/**
	 * Checked rows; their cartids make up the delete request, and they are removed from pagedata
	 * once the delete succeeds.
	 */
	private List<ShoppingBag> lisshoppbag=new ArrayList<ShoppingBag>();
	/**
	 * Label of the action button, "结算" in browse mode and "删除" in edit mode; the click handler
	 * compares it to choose between checkout and delete.
	 */
	private String jiebian="结算";
	public Dialog MyLoadDialog;  //创建加载对话框
	/**
	 * Position to checked flag; refilled with false for every position after a load, a delete and
	 * a mode switch, because getView reads it for each row.
	 */
	private HashMap<Integer, Boolean> selectedMap=new HashMap<Integer, Boolean>(); 
	/**
	 * Chosen attribute values joined by underscores, for example "A_B" for two groups; shared by
	 * the popup, AddAttribute and the row plus/minus buttons.
	 */
	private String strcolorsize="";  //保存该商品的属性
	/**
	 * Quantity shared by the popup and the row buttons; getCartUpdate sends its value at call
	 * time.
	 */
	private int jcount=1;   //创建该商品的当前数量
	/**
	 * Running sum of price times count over checked rows; each checkbox toggle adds or subtracts
	 * one row.
	 */
	private float countprice;  //创建当前已选的商品的总的价格.
	/**
	 * Price of the chosen attribute combination, set by AddAttribute and written into the row when
	 * the popup is confirmed.
	 */
	private String p_price="";
	/**
	 * Stock as a string; AddAttribute sets it last from the combination lookup, and the popup's
	 * confirm parses it as the upper bound.
	 */
	private String kucount;
	private BitmapUtils bitmapUtils=null;
	private AsyncHttpUtils hxu=null;
	/**
	 * Pending batch edits, one map per cartid with the keys memberid, count, portattr and cartid;
	 * cleared on entering edit mode and sent on leaving it.
	 */
	private List<Map<String, String>> lismap=new ArrayList<Map<String, String>>();  //创建一个集合保存数据
	/**
	 * First element returned by FactoryTools.getWindowManager; the popup takes half of it as its
	 * height.
	 */
	private int windosheight=0;
	private PopupWindow popup=null;  //创建一个popupWindow
	int zongkun=0;
	
	/**
	 * Expects messageLayout's child 1 to be the empty-cart layout and child 2 to hold the list,
	 * since getLoadDate toggles them by index.
	 */
	public void onCreateView(LinearLayout messageLayout,Activity fa){
		this.messageLayout=messageLayout; //初始化类中的LinearLayout对象
		this.fa=fa;  //初始化类中的Activity对象
		hxu=new AsyncHttpUtils(fa);
		windosheight=FactoryTools.getWindowManager(fa)[0];
		bitmapUtils=new BitmapUtils(fa);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_1); //设置非加载时的背景图

		mPullListView=(PullToRefreshLayout)messageLayout.findViewById(R.id.list_pullref);
		listView=(PullableListView)messageLayout.findViewById(R.id.pullablelistview);
		listView.setSelector(R.drawable.pmin_list_style);  //选中指定的背景色
		listView.setDivider(new ColorDrawable(Color.WHITE));
		listView.setDividerHeight(10);
		listView.setVerticalScrollBarEnabled(false);  //设置滚动条
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps open the product page only in browse mode; in edit mode they are ignored so
				// the row's own buttons handle input.
				if(txt_ebi.getText().toString().equals("编辑")){
	    			Intent intent=new Intent(fa,BabyDetailsActivity.class);
				      Map<String, String> mapbady=new HashMap<String, String>();
				      // The goodid goes in a one-entry map passed as the "mapbrand" extra.
				      mapbady.put("goodid", pagedata.data.get(position).goodid+"");
				      intent.putExtra("mapbrand", (Serializable)mapbady);
					  fa.startActivity(intent);
					  fa.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
	    		}
			}
		});
		listView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
		// Both gestures stay off until a load succeeds: success turns pull-down on, and the page
		// count decides pull-up.
		mPullListView.setLoadpullUp(false); //设置上拉
		mPullListView.setrefreshpullUp(false); //设置下拉
		mPullListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Restarting from page 1 makes the success callback end this gesture with
				// refreshFinish rather than loadmoreFinish.
				pages=1;
				getLoadDate();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pages++;
				getLoadDate(); //加载数据
			}
		});
		
		txt_suan=(TextView)messageLayout.findViewById(R.id.txt_suan);  //查找结算控件
		txt_suan.setOnClickListener(new View.OnClickListener() { //添加按扭监听器
			
			@Override
			public void onClick(View v) {
				// Checks run in order: login first, then an empty selection (the toast names the
				// current action), then the mode picks checkout or delete.
				if(MainGuideActivity.mga.maplogin==null){
					FactoryTools.setToastShow(fa.getApplicationContext(), "您还没有登录哟！");
				}else if(selectcount==0){
					FactoryTools.setToastShow(fa.getApplicationContext(), "请选择要"+jiebian+"的宝贝");
				}else if(jiebian.equals("结算")){
					Intent intent=new Intent(fa,ConfirmOrderActivity.class);
					intent.putExtra("mapdata", (Serializable)lisbrand);
					fa.startActivity(intent);
					fa.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left); 
				}else{
					// The confirm button closes the dialog and then starts the delete of every row
					// in lisshoppbag.
					MyLoadDialog=MyProgressDialog.MyUpdateShowDialog(fa,"您确定删除选中的宝贝吗？", new  View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MyLoadDialog.cancel();
							  getDeletebady(); //删除选中的宝贝
							}
					},true);
					MyLoadDialog.show();
				}
			}
		});
		
		messageLayout.findViewById(R.id.txt_guang).setOnClickListener(new View.OnClickListener() {//添加逛一逛的监听器
			
			@Override
			public void onClick(View v) {
				// Reloads the cart, then switches the host's pager to its first page; this assumes
				// the host Activity is a MainActivity.
				getLoadDate();
				((MainActivity)fa).mPager.setCurrentItem(0); //跳转到首页
			}
		});
		
		txt_ebi=(TextView)messageLayout.findViewById(R.id.txt_ebi);  //查找编辑控件
		img_selsect=(ImageView)messageLayout.findViewById(R.id.img_selsect); //查找全选的控件
		txt_badyprices=(TextView)messageLayout.findViewById(R.id.txt_badyprices); //查找宝贝的总的价格.
		
		img_selsect.setOnClickListener(new View.OnClickListener() { //添加全选监听器
			
			@Override
			public void onClick(View v) {
				// A true tag means all rows are currently checked, so this tap clears everything;
				// otherwise it checks rows and rebuilds the lists and total from zero.
				countprice=0; //初始化总的价格为0
				if((Boolean)img_selsect.getTag()){
					selectcount=0;
					lisshoppbag.clear();
					img_selsect.setImageResource(R.drawable.select_2);
					img_selsect.setTag(false);
					for(int i=0;i<pagedata.data.size();i++){
						selectedMap.put(i, false);
					}
					lisbrand.clear();
					msp= new SpannableString("合计：¥0.00\n包邮"); //修改合计价格
					// The span 3 to 8 covers "¥0.00" just after the three-character "合计：" prefix
					// and colours it red.
					msp.setSpan(new ForegroundColorSpan(fa.getResources().getColor(R.color.sred)), 3, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else{
					//全选键
					selectcount=0;
					lisshoppbag.clear();
					lisbrand.clear();
					img_selsect.setImageResource(R.drawable.select_2_2);
					img_selsect.setTag(true);
					for(int i=0;i<pagedata.data.size();i++){
						// In browse mode rows whose count exceeds their stock are skipped; in edit
						// mode every row is checked. Example: three rows, one with count 5 and
						// allcount 2, in browse mode gives selectcount 2.
						if((pagedata.data.get(i).count<=pagedata.data.get(i).allcount) || !(txt_ebi.getText().toString().equals("编辑"))){//当为选中状态时
							lisbrand.add(pagedata.data.get(i));
							selectedMap.put(i, true);
							lisshoppbag.add(pagedata.data.get(i));
							// Rows with a null or empty price are still checked and counted but
							// add nothing to the total.
							if(pagedata.data.get(i).price!=null && pagedata.data.get(i).price.length() !=0){
								
								countprice+=Float.parseFloat(pagedata.data.get(i).price)*pagedata.data.get(i).count;
							}
							selectcount++;
						}
						
					}
					// "##0.00" always gives two decimals and at least one integer digit, so 0.5
					// becomes "0.50".
					DecimalFormat fnum = new DecimalFormat("##0.00");
					String strzong="¥"+fnum.format(countprice);
					msp= new SpannableString("合计："+strzong+"\n包邮"); //修改合计价格
					// The red span tracks the formatted length: a total of 12.5 gives "¥12.50",
					// six characters, so the span is 3 to 9.
					msp.setSpan(new ForegroundColorSpan(fa.getResources().getColor(R.color.sred)), 3, 3+strzong.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				txt_suan.setText(jiebian+"("+selectcount+")"); //修改结算条数
				txt_badyprices.setText(msp);
				mba.notifyDataSetChanged(); //设置刷新
			}
		});
		
		mba=new MyBaseAdapter();
		txt_ebi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Entering edit mode drops old pending edits and turns pull-down off so a reload
				// cannot replace rows mid-edit; leaving edit mode turns pull-down back on and
				// sends any queued edits in one batch.
				if(txt_ebi.getText().toString().equals("编辑")){
					txt_ebi.setText("完成");
					jiebian="删除";
					txt_badyprices.setVisibility(View.INVISIBLE);
					mPullListView.setrefreshpullUp(false);
					lismap.clear();
				}else{
					txt_ebi.setText("编辑");
					jiebian="结算";
					txt_badyprices.setVisibility(View.VISIBLE);
					mPullListView.setrefreshpullUp(true);
					if(lismap.size()>0){
						getCartBatchupdate(); //批量修改购物车
					}
				}
				// Selection is cleared in both directions, and refbol makes the adapter reset the
				// total and relabel the button with the new jiebian.
				for(int i=0;i<pagedata.data.size();i++){
					selectedMap.put(i, false);
				}
				mba.notifyDataSetChanged();
				refbol=true;
			}
		});
		// The loading dialog for the first load; each callback dismisses it, and later requests
		// replace this field with their own dialog.
		MyLoadDialog=MyProgressDialog.MyLoadShowDialog(fa, null,hxu);
		listView.setAdapter(mba);
		getLoadDate();
	}
	
	/**
	 * 获取数据
	 */
	public void getLoadDate(){
		// Without a login no request is made; the empty-cart layout replaces the list.
		if(MainGuideActivity.mga.maplogin==null){
			if(MyLoadDialog!=null){
				MyLoadDialog.dismiss();
			}
			messageLayout.getChildAt(2).setVisibility(View.GONE); //隐藏ListView
			messageLayout.getChildAt(1).setVisibility(View.VISIBLE); //显示没有数据时的布局
		}else{
			// When offline both gestures end as failed, since it is not known which one started
			// this call.
			if (!hxu.isConnecting(fa)) {//查看网络是否正常
				if(MyLoadDialog!=null){
					MyLoadDialog.dismiss();
				}
				mPullListView.refreshFinish(PullToRefreshLayout.FAIL);
				mPullListView.loadmoreFinish(PullToRefreshLayout.FAIL);
				FactoryTools.setToastShow(fa.getApplicationContext(), fa.getResources().getString(R.string.exception));//Toast提示
			 }else{
				hxu.getCart(new IOAuthReturnCallBack() {
							@Override
							public void onSuccess(String result, Gson gson) {
								
								try {
									mPullListView.setrefreshpullUp(true); //开启下拉
									if(MyLoadDialog!=null){
										MyLoadDialog.dismiss();
									}
									// The whole cart is replaced; a parse error drops to the catch
									// below, which ends both gestures as failed without a toast.
									pagedata=gson.fromJson(result, new TypeToken<ListCommodity<ShoppingBag>>() {}.getType());
									Log.e("pagedata", result);
									messageLayout.getChildAt(2).setVisibility(View.VISIBLE); //显示ListView
									messageLayout.getChildAt(1).setVisibility(View.GONE); //隐藏没有数据时的布局
									txt_ebi.setVisibility(View.VISIBLE);  //显示控件
									// An empty cart also hides the edit button, so edit mode
									// cannot be entered with nothing to edit.
									if(pagedata.data.size()==0){ //当没有数据时
										txt_ebi.setVisibility(View.GONE);  //隐藏控件
										messageLayout.getChildAt(2).setVisibility(View.GONE); //隐藏ListView
										messageLayout.getChildAt(1).setVisibility(View.VISIBLE); //显示没有数据时的布局
									}
									
									// Pull-up stays on only while the server reports more pages
									// than the current one.
									if(pagedata.getPageCount()>pages){ //总页数大于当前页时开启上拉
										mPullListView.setLoadpullUp(true);
									}else{
										mPullListView.setLoadpullUp(false);
									}
									
									 // Positions may have changed, so every position gets a fresh
									 // false entry before the adapter draws them.
									 for(int i=0;i<pagedata.data.size();i++){
											selectedMap.put(i, false);
									  }
									mba.notifyDataSetChanged(); //刷新适配器
									refbol=true;
									// Page 1 means a first load or pull-down; any later page came
									// from load-more.
									if(pages==1){
									    mPullListView.refreshFinish(PullToRefreshLayout.SUCCEED);
									}else{
										mPullListView.loadmoreFinish(PullToRefreshLayout.SUCCEED);
									}
								} catch (Exception e) {
	                                 if(MyLoadDialog!=null){
	                                	 MyLoadDialog.dismiss();
	 								}
	 									mPullListView.refreshFinish(PullToRefreshLayout.FAIL);
										mPullListView.loadmoreFinish(PullToRefreshLayout.FAIL);
								}
								
							}
							@Override
							public void onFailure(String code, String msg) {
								mPullListView.refreshFinish(PullToRefreshLayout.FAIL);
								mPullListView.loadmoreFinish(PullToRefreshLayout.FAIL);
								if(MyLoadDialog!=null){
									 MyLoadDialog.dismiss();
									}
								FactoryTools.setToastShow(fa.getApplicationContext(), fa.getResources().getString(R.string.exceptions));
							}
						} ,MainGuideActivity.mga.maplogin.get("memberid"));
			}
		}
	}
	
	/**
	 * 删除商品
	 */
	private void getDeletebady() { //删除方法
		MyLoadDialog=MyProgressDialog.MyLoadShowDialog(fa,"正在删除，请稍等...", hxu);
		String strcartid="";
		for(int i=0;i<lisshoppbag.size();i++){
			strcartid+=","+lisshoppbag.get(i).cartid;
		}
		// The server gets the member id and a comma-separated cartid list; the leading comma from
		// the loop is dropped by substring(1), so cartids 7 and 9 give ",7,9" and then "7,9".
		hxu.getCartDelete(new IOAuthReturnCallBack() {
			@Override
			public void onSuccess(String result, Gson gson) {
				try {
					if(MyLoadDialog!=null){
						MyLoadDialog.dismiss();
					}
					Map<String, String> mapjson=gson.fromJson(result, new TypeToken<Map<String, String>>() {}.getType());
					// An empty "error" value means success; any other value is shown to the user
					// as is.
					if(mapjson.get("error").equals("")){//删除成功！
						for(int i=0;i<lisshoppbag.size();i++){
						    // Deleted rows leave the list and lose their pending batch entry; for
						    // rows with none, getPending returns null and removing null from the
						    // list changes nothing.
						    pagedata.data.remove(lisshoppbag.get(i));
						    lismap.remove(getPending(lisshoppbag.get(i).cartid)); //已删除的不再批量修改
						}
						 // Removal shifts positions, so the whole map is rebuilt as unchecked
						 // rather than patched.
						 for(int i=0;i<pagedata.data.size();i++){
								selectedMap.put(i, false);
						  }
						img_selsect.setImageResource(R.drawable.select_2);
						img_selsect.setTag(false);
						selectcount=0;
						txt_suan.setText(jiebian+"("+selectcount+")"); //修改结算条数
						refbol=true; //清空已选的宝贝和合计
						mba.notifyDataSetChanged(); //刷新适配器
						FactoryTools.setToastShow(fa.getApplicationContext(), "删除成功");
					}else{
						FactoryTools.setToastShow(fa.getApplicationContext(), mapjson.get("error"));
					}
				} catch (Exception e) {
					  if(MyLoadDialog!=null){
							   MyLoadDialog.dismiss();
							}
					FactoryTools.setToastShow(fa.getApplicationContext(), fa.getResources().getString(R.string.exceptions));
				}
				
			}
			
			@Override
			public void onFailure(String code, String msg) {
				if(MyLoadDialog!=null){
					   MyLoadDialog.dismiss();
					}
				FactoryTools.setToastShow(fa.getApplicationContext(), fa.getResources().getString(R.string.exceptions));
			}
		}, MainGuideActivity.mga.maplogin.get("memberid"),strcartid.substring(1));
	}
	
	/**
	 * 获取宝贝的详细信息
	 */
	private void getGoodInfo(final ShoppingBag sbg){
		// The dialog is shown before the login check, so the not-logged-in branch dismisses it
		// right away.
		MyLoadDialog=MyProgressDialog.MyLoadShowDialog(fa,"正在获取信息，请稍等...", hxu);
		if(MainGuideActivity.mga.maplogin==null){
			if(MyLoadDialog!=null){
				   MyLoadDialog.dismiss();
				}
			FactoryTools.setToastShow(fa.getApplicationContext(), "您还没有登录哟");
		}else{
			// The goodid is passed as both request parameters; on a reply with an empty error, the
			// popup opens seeded from this row.
			hxu.getGoodInfo(new IOAuthReturnCallBack() {
				
				@Override
				public void onSuccess(String result, Gson gson) {
					if(MyLoadDialog!=null){
						   MyLoadDialog.dismiss();
						}
					BabyDetails badyds=gson.fromJson(result, BabyDetails.class);
					if(!badyds.error.equals("")){
						FactoryTools.setToastShow(fa.getApplicationContext(), badyds.error);
					}else{//成功获取商品信息！
						InitPopup(badyds,sbg);
					}
				}
				
				// A failure only closes the dialog, with no toast.
				@Override
				public void onFailure(String code, String msg) {
					if(MyLoadDialog!=null){
					    MyLoadDialog.dismiss();
					}
				}
			}, String.valueOf(sbg.goodid),String.valueOf(sbg.goodid));
		}
	}
	
	/**
	 * 待批量修改的数据中该购物车id的那一条，没有时为null
	 */
	private Map<String, String> getPending(int cartid){
		// Returns the live map, not a copy, so callers update the queued edit in place and the
		// list keeps one entry per cartid; cartids are compared as strings.
		for(Map<String, String> parmap:lismap){
			if(parmap.get("cartid").equals(cartid+"")){
				return parmap;
			}
		}
		return null;
	}
	
	/**
	 * 批量修改购物车
	 */
	public void getCartBatchupdate() { //批量修改方法
		MyLoadDialog=MyProgressDialog.MyLoadShowDialog(fa,"正在修改，请稍等...", hxu);
		// Sends every queued edit in one request; lismap is not cleared here but on the next entry
		// into edit mode.
		hxu.getCartBatchupdate(new IOAuthReturnCallBack() {
			@Override
			public void onSuccess(String result, Gson gson) {
				if(MyLoadDialog!=null){
					MyLoadDialog.dismiss();
				}
				Map<String, String> mapjson=gson.fromJson(result, new TypeToken<Map<String, String>>() {}.getType());
				if(mapjson.get("error").equals("")){//已批量修改成功！
					
					FactoryTools.setToastShow(fa.getApplicationContext(), "已修改成功");
					mba.notifyDataSetChanged(); //刷新适配器
				}else{
					FactoryTools.setToastShow(fa.getApplicationContext(), mapjson.get("error"));
				}
			}
			
			@Override
			public void onFailure(String code, String msg) {
				if(MyLoadDialog!=null){
					   MyLoadDialog.dismiss();
					}
				FactoryTools.setToastShow(fa.getApplicationContext(), fa.getResources().getString(R.string.exceptions));
			}
		}, lismap);
	}
	
	/**
	 * Sends one row's change right away, using the shared jcount and strcolorsize, so it must run
	 * after the popup has validated them.
	 */
	private void getCartUpdate(String cartid) { //提交购物车的修改方法
		MyLoadDialog=MyProgressDialog.MyLoadShowDialog(fa,"正在修改，请稍等...", hxu);
		// Parameter order is member id, quantity, attribute string, cartid.
		String[] parms={MainGuideActivity.mga.maplogin.get("memberid"),jcount+"",strcolorsize,cartid};
		hxu.getCartUpdate(new IOAuthReturnCallBack() {
			@Override
			public void onSuccess(String result, Gson gson) {
				try {
					if(MyLoadDialog!=null){
						MyLoadDialog.dismiss();
					}
					Map<String, String> mapjson=gson.fromJson(result, new TypeToken<Map<String, String>>() {}.getType());
					if(mapjson.get("error").equals("")){//已修改成功！
						FactoryTools.setToastShow(fa.getApplicationContext(), "已修改成功");
						mba.notifyDataSetChanged(); //刷新适配器
					}else{
						FactoryTools.setToastShow(fa.getApplicationContext(), mapjson.get("error"));
					}
				} catch (Exception e) {
					if(MyLoadDialog!=null){
						MyLoadDialog.dismiss();
					}
					FactoryTools.setToastShow(fa.getApplicationContext(), fa.getResources().getString(R.string.exceptions));
				}
				
			}
			
			@Override
			public void onFailure(String code, String msg) {
				if(MyLoadDialog!=null){
					   MyLoadDialog.dismiss();
					}
				FactoryTools.setToastShow(fa.getApplicationContext(), fa.getResources().getString(R.string.exceptions));
			}
		},parms);
	}
	
	/**
	 * 创建属性的弹出框
	 */
	private void InitPopup(final BabyDetails badyds,final ShoppingBag sbg) {
		// Ignores the request while a popup is already showing; otherwise it builds a new
		// PopupWindow each time.
		if(popup==null || !popup.isShowing()){
			// Seeds the shared attribute string and quantity from the row, so AddAttribute
			// highlights the row's current choice.
			strcolorsize=sbg.portattr;   //取出购物车中已选属性
			jcount=sbg.count;
		    View myview=LayoutInflater.from(fa).inflate(R.layout.pop_badycolorsize, null);
		    popup=new PopupWindow(fa.getApplicationContext()); //实例化一个弹出框
			popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// Half of the stored window dimension, full width, anchored to the bottom.
			popup.setHeight(windosheight/2);//屏幕高度的一半
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);  //设置背景透明色
			popup.setBackgroundDrawable(dw);
			// Focusable and outside-touchable with a background drawable set, so a tap outside
			// closes the popup and the dismiss listener restores the window alpha.
			popup.setFocusable(true);
			popup.setTouchable(true); // 设置PopupWindow可触摸  
			popup.setOutsideTouchable(true); // 设置非PopupWindow区域可触摸   
			popup.setContentView(myview);
			popup.setAnimationStyle(R.style.mypopwindow_anim_style); //添加一个动画
			popup.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
			
			TextView txt_jia=(TextView)myview.findViewById(R.id.txt_jia);  //查找加控件
			final TextView txt_jian=(TextView)myview.findViewById(R.id.txt_jian);   //查找减控件
			((TextView)myview.findViewById(R.id.txt_poptitle)).setText(badyds.title);
			TextView txt=(TextView)myview.findViewById(R.id.txt_popprice);
			final ImageView img_titlehead=(ImageView)myview.findViewById(R.id.img_titlehead); 
		    bitmapUtils.configDefaultLoadingImage(R.drawable.default_1);
		    Picasso.with(fa).load(badyds.simg1).placeholder(R.drawable.default_1).error(R.drawable.default_1).into(img_titlehead);
		    // Shows one price when min and max match, otherwise a "min-max" range.
		    if(badyds.minprice.equals(badyds.maxprice)){
		    	txt.setText("￥"+badyds.minprice);
		    }else{
		    	txt.setText("￥"+badyds.minprice+"-"+badyds.maxprice);
		    }
		    Map<String, TextView> maptxt=new HashMap<String, TextView>(); //创建一个Map
		    // Must run before the confirm handler, because it sets kucount, p_price and
		    // strcolorsize for the current choice.
		    AddAttribute(badyds, myview,maptxt); 
		    final EditText txt_jcount=(EditText)myview.findViewById(R.id.txt_jcount);  //查找数量编辑框
		    final TextView txt_sub=(TextView)myview.findViewById(R.id.txt_sub);
		    txt_sub.setText("确  定");
		    txt_sub.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An empty quantity box counts as 1.
					if(txt_jcount.length()==0){
						txt_jcount.setText("1");
		        	}
					jcount=Integer.parseInt(((EditText)myview.findViewById(R.id.txt_jcount)).getText().toString());  //查找数量编辑框
		        	// Every attribute group needs a value: with two groups strcolorsize must split
		        	// into two parts, such as "A_B". Without groups, AddAttribute sets "-1", which
		        	// passes.
		        	if((badyds.prop!=null && badyds.prop.size()!=strcolorsize.split("\\_").length) || strcolorsize.length()==0){
		        		FactoryTools.setToastShow(fa.getApplicationContext(), fa.getResources().getString(R.string.exceptions));
		        		FactoryTools.setToastShow(fa.getApplicationContext(), "请选择宝贝属性");
		        	}else if(jcount<1){
		        		FactoryTools.setToastShow(fa.getApplicationContext(), fa.getResources().getString(R.string.exceptions));
		        		FactoryTools.setToastShow(fa.getApplicationContext(), "对不起！购买数量不能少于1");
		        	}else if(jcount>Integer.parseInt(kucount)){
		        		FactoryTools.setToastShow(fa.getApplicationContext(), "对不起！购买数量超过库存量");
		        	}else{ //正常宝贝
		        		// The row takes the new attributes, quantity, price and stock, and any
		        		// queued batch entry for it is updated too, so a later batch sends the
		        		// same values as this immediate update.
		        		sbg.portattr=strcolorsize;
		        		sbg.count=jcount;
		        		sbg.price=p_price; //所选属性组合的价格和库存
		        		sbg.allcount=Integer.parseInt(kucount);
		        		Map<String, String> parmap=getPending(sbg.cartid);
		        		if(parmap!=null){ //完成时批量修改的数据也随之改变
		        			parmap.put("portattr", strcolorsize);
		        			parmap.put("count", jcount+"");
		        		}
		        		getCartUpdate(sbg.cartid+"");
		        		popup.dismiss(); //销毁popup
		        	}
				}
			});
		    ((TextView)myview.findViewById(R.id.txt_jcount)).setText(jcount+""); //设置该商品的数量
		    // Enables minus when the starting quantity is above 1.
		    if(jcount>1){
		    	txt_jian.setEnabled(true);
		    }
		    txt_jia.setOnClickListener(new View.OnClickListener() { //添加加的系统事件
		    	
		    	 @Override
	        	 public void onClick(View v) {
	        		 // An empty box counts as 0, so plus gives 1.
	        		 if(txt_jcount.length()==0){
	        			txt_jcount.setText("0");
	        		 }
	        		 jcount=Integer.parseInt(txt_jcount.getText().toString());  //查找数量编辑框
	        		 // Plus stops at 99999.
	        		 if(jcount!=99999){ //限定数字的大小，防止溢出异常
	        			jcount++;
	        			txt_jcount.setText(jcount+"");  //设置编辑框的值
	        			if(jcount>1){
	        				txt_jian.setEnabled(true);
	        			}
	        		 }
	        	 }
	         });
		    
		    //添加减按扭的监听器
	         txt_jian.setOnClickListener(new View.OnClickListener() {
	        	 @Override
	        	 public void onClick(View v) {
	        		 // An empty box counts as 2, so minus gives 1.
	        		 if(txt_jcount.length()==0){
	        			txt_jcount.setText("2");
	        		 }
	        		 jcount=Integer.parseInt(txt_jcount.getText().toString());  //查找数量编辑框
	        		 jcount--;
	        		 // The quantity never drops below 1, and minus is disabled once it reaches 1.
	        		 if(jcount<=1){
	        			 txt_jian.setEnabled(false);
	        			 jcount=1; //当它小于1时
	        		 }
	        		 txt_jcount.setText(jcount+"");
	        	 }
	         });
		    // Shown at the bottom of the host window, with the window dimmed to half alpha until
		    // dismissal.
		    popup.showAtLocation(fa.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		    backgroundAlpha(0.5f);
		}
	}
	
	/**
	 * 添加属性
	 */
	private void AddAttribute(final BabyDetails badyds, final View myview,final Map<String, TextView> maptxt) {
		// Rebuilds every attribute group from scratch on each call; the value click handlers call
		// it again to refresh highlights, stock and price.
		LinearLayout lin_category=(LinearLayout)myview.findViewById(R.id.lin_category);
		lin_category.removeAllViews(); //移除所有的布局
		final TextView txt_popcount=(TextView)myview.findViewById(R.id.txt_popcount);
		if(badyds.prop!=null){
			 for(final String mykey:badyds.prop.keySet()){
	      		final Map<String, String> prop=badyds.prop.get(mykey); //得到子集对象
	      		View view=LayoutInflater.from(fa).inflate(R.layout.item_category, null);
	      		((TextView)view.findViewById(R.id.txt_namecategory)).setText(mykey);
	      		FlowLayout flow_category=(FlowLayout)view.findViewById(R.id.flow_category);
	      		// maptxt maps a group name to its selected value's view, or to a blank TextView
	      		// when nothing in that group is chosen; the click handler reads the text of that
	      		// view.
	      		if(maptxt.get(mykey)==null){ //当为空时
	      			maptxt.put(mykey, new TextView(fa));
	      		}
	      		  // Reset for each group, so after the loop it holds only the last group's stock
	      		  // total.
	      		  zongcount=0;
		      	  for(final String key :prop.keySet()){ //迭代出所有的键值对
		      			 final TextView txts=new TextView(fa);
		      			 txts.setPadding(25, 15, 25, 15);
		      			 txts.setTextSize(16);
		      			 txts.setBackgroundResource(R.drawable.edit_shapes);
		      			 txts.setText(key);
		      			 zongcount+=Integer.parseInt(prop.get(key));
		      			 LinearLayout.LayoutParams lp=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1.0f);
		      			  lp.setMargins(10, 10, 10, 10);
		      			  txts.setLayoutParams(lp); //设置参数
		      			  // Each value's stock comes from the group map; a value with zero stock
		      			  // is greyed out and cannot be tapped.
		      			  kucount=prop.get(key);
		      			  if(Integer.parseInt(kucount)==0){
		      				  txts.setBackgroundResource(R.drawable.but_grshapegap);
		      				  txts.setTextColor(fa.getResources().getColor(R.color.grays));
		      				  txts.setEnabled(false);
		      			  }
		      			 // The leading "_" makes the first split element empty; a value is
		      			 // highlighted if it equals any part of strcolorsize, whatever its group.
		      			 String[] strcolor=("_"+strcolorsize).split("\\_");
		      			  for(int i=0;i<strcolor.length;i++){
		      				  if(strcolor[i].equals(key)){
		      					  txts.setBackgroundResource(R.drawable.lable3_shapes); 
			      				  txt_popcount.setText("库存"+kucount+"件"); //设置最后选中后的库存量
			      				  maptxt.put(mykey, txts);
		      				  }
		      			  }
		      			 
		      			 
		      			  txts.setOnClickListener(new OnClickListener() { //给控件添加一个点击事件
		      				@Override
		      				public void onClick(View v) {
		      					String tv1=maptxt.get(mykey).getText().toString();
		      					String tv2=((TextView)v).getText().toString();
		      					 // A different value replaces the group's selection, and
		      					 // strcolorsize is rebuilt from all groups in prop key order,
		      					 // skipping blank ones; tapping the selected value removes it.
		      					 // Example: "A_B" with B tapped again becomes "_A_B", then "_A",
		      					 // then "A" after the prefix is stripped.
		      					 if(!tv2.equals(tv1)){  //保证每个类别值能唯一
              					     strcolorsize="";
              					     maptxt.put(mykey, txts);
              					     for(String porkey:badyds.prop.keySet()){
              					    	 TextView tv= maptxt.get(porkey);
              					    	 String txt=tv.getText().toString().trim();
              					    	 if(!txt.equals("")){
              					    	      strcolorsize+="_"+txt;  //得到显示出来的所有的属性值
              					    	 }
              					     }
              				     }else{
              				    	 String txts=((TextView)v).getText().toString().trim();
              				    	 strcolorsize="_"+strcolorsize;
              				    	 strcolorsize=strcolorsize.replaceAll("_"+txts, "");
              				    	 maptxt.put(mykey, new TextView(fa));
              				     }
		      					 // Both paths leave a leading "_" on a non-empty result, which is
		      					 // dropped here.
		      					 if(strcolorsize.length()!=0){
		      					   strcolorsize=strcolorsize.substring(1); //去掉开头的下划线
		      					 }
		      				     AddAttribute(badyds, myview,maptxt);
		      					
		      				}
		      			});
		      			  flow_category.addView(txts);
		      	    }
		      	  lin_category.addView(view);
	      	   }
			 // With nothing chosen, the stock line shows the last group's total.
			 if(strcolorsize.length()==0){
				 txt_popcount.setText("库存"+zongcount+"件");
			 }
			 // The full joined string is looked up as a combination; a match sets stock, kucount
			 // and price, using p_vprice when activityid is non-empty and p_price otherwise.
			 Map<String, String> portattr=badyds.portattr.get(strcolorsize);
			 if(portattr!=null){
      		 	  txt_popcount.setText("库存"+portattr.get("p_count")+"件");
      		 	  if(badyds.activityid !=null && badyds.activityid.length()!=0 ){//如果有促销
  					p_price=portattr.get("p_vprice");
  				 }else{
  					p_price=portattr.get("p_price");
  				 }
      		 	 ((TextView)myview.findViewById(R.id.txt_popprice)).setText("￥"+p_price);
      		 	 kucount=portattr.get("p_count");
			 }
			
		}else{//当为空时
			  
			  // A product without attribute groups uses the single combination key "-1", which
			  // also becomes strcolorsize so validation and the update request accept it.
			  Map<String, String> portattr=badyds.portattr.get("-1");
			  kucount=portattr.get("p_count");
			  strcolorsize="-1";
			  txt_popcount.setText("库存"+kucount+"件");
			  if(badyds.activityid !=null && badyds.activityid.length()!=0 ){//如果有促销
				  p_price=portattr.get("p_vprice");
			  }else{
				  p_price=portattr.get("p_price");
			  }
			  ((TextView)myview.findViewById(R.id.txt_popprice)).setText("￥"+p_price);
		}
	}
	
	/**
	 * 设置屏幕透明度 0.0-1.0
	 */
	public void backgroundAlpha(float bgAlpha) {
		  // Dims or restores the whole host window: InitPopup passes 0.5 when showing and the
		  // dismiss listener passes 1.
		  WindowManager.LayoutParams lp = fa.getWindow().getAttributes();
		  lp.alpha = bgAlpha; //0.0-1.0
		  fa.getWindow().setAttributes(lp);
	}
	
	public class MyBaseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// getCount does the reset because the list calls it on every notifyDataSetChanged, so
			// one flag check covers every refresh path.
			if(refbol){ //数据刷新后重置合计和已选状态
				msp= new SpannableString("合计：¥0.00\n包邮"); //设置指定的字符串
				lisbrand.clear();
		    	msp.setSpan(new ForegroundColorSpan(fa.getResources().getColor(R.color.sred)), 3, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    	txt_badyprices.setText(msp); //修改文字
		    	refbol=false;
		    	txt_suan.setText(jiebian+"(0)"); //修改结算条数
		    	selectcount=0;
		    	countprice=0;
		    	lisshoppbag.clear();
		    	img_selsect.setImageResource(R.drawable.select_2);
				img_selsect.setTag(false);
			}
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
			// Captured as final so the row's listeners act on this ShoppingBag even after the view
			// is recycled.
			final ShoppingBag sb=pagedata.data.get(position);
			// A new row view is inflated only when none is recycled; otherwise the cached
			// ViewHolder is reused and every field below is reset.
			if(convertView==null){
				vh=new ViewHolder();
				convertView=LayoutInflater.from(fa).inflate(R.layout.item_shoppingbag, null);
				vh.img_select=(ImageView)convertView.findViewById(R.id.img_select);
				vh.img_shead=(ImageView)convertView.findViewById(R.id.img_shead);
				vh.txt_title=(TextView)convertView.findViewById(R.id.txt_title);
				vh.txt_colorsize=(TextView)convertView.findViewById(R.id.txt_colorsize);
				vh.txt_badyprice=(TextView)convertView.findViewById(R.id.txt_badyprice);
				vh.txt_badycount=(TextView)convertView.findViewById(R.id.txt_badycount);
				//编辑的
				vh.txt_biancolor=(TextView)convertView.findViewById(R.id.txt_biancolor);
				vh.txt_jian=(TextView)convertView.findViewById(R.id.txt_jian);
				vh.txt_jcount=(EditText)convertView.findViewById(R.id.txt_jcounts);   //查找这个自定义控件
				vh.txt_jia=(TextView)convertView.findViewById(R.id.txt_jia);
				vh.txt_tuikuan=(TextView)convertView.findViewById(R.id.txt_tuikuan);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder)convertView.getTag();
			}
			if(selectedMap.get(position)){ //当为选中状态时
				vh.img_select.setImageResource(R.drawable.select_2_2);
			}else{
				vh.img_select.setImageResource(R.drawable.select_2);
			}
			//非编辑状态时
			if(sb.count>sb.allcount && txt_ebi.getText().toString().equals("编辑")){ //当数量大于库存量时
				vh.img_select.setEnabled(false);
				vh.txt_tuikuan.setVisibility(View.VISIBLE);
				vh.txt_tuikuan.setText("库存不足");
			}else{
				vh.img_select.setEnabled(true);
				vh.txt_tuikuan.setVisibility(View.GONE);
			}
			Picasso.with(fa).load(sb.simg).placeholder(R.drawable.default_1).error(R.drawable.default_1).into(vh.img_shead);
			vh.txt_title.setText(sb.title);
			vh.txt_badyprice.setText("¥"+sb.price);
			vh.txt_badycount.setText("×"+sb.count);
			String colorsize="";
			// Pairs property names with the underscore-split values by index: properties [a, b]
			// with "x_y" give "；a:x；b:y", and the leading separator is then cut to leave
			// "a:x；b:y".
			if(sb.prop!=null && sb.prop.size()!=0){
				  String[] strsp=sb.portattr.split("\\_");
				  try {
					  for(int i=0;i<sb.prop.size();i++){
							colorsize+="；"+sb.prop.get(i)+":"+strsp[i];
					  }
				} catch (Exception e) {
					//属性值少于属性名时忽略剩下的
				}
				  Log.e("colorsize", sb.portattr);
				colorsize=colorsize.substring(1);
			}
			vh.txt_colorsize.setText(colorsize);
			// Both modes set the same texts; only which block is visible changes.
			if(txt_ebi.getText().toString().equals("编辑")){ //非编辑状态时
	    		convertView.findViewById(R.id.lin_zhanshi).setVisibility(View.VISIBLE); //显示属性
	    	    convertView.findViewById(R.id.lin_bianji).setVisibility(View.GONE); //隐藏编辑状态
	    	    vh.txt_biancolor.setText(colorsize); //设置属性
	    	    vh.txt_jcount.setText(sb.count+"");  //设置数量
	    	}else{
	    		convertView.findViewById(R.id.lin_zhanshi).setVisibility(View.GONE); //隐藏属性
	    	    convertView.findViewById(R.id.lin_bianji).setVisibility(View.VISIBLE); //显示编辑
	    	    vh.txt_biancolor.setText(colorsize);
	    	    vh.txt_jcount.setText(sb.count+""); //设置当前商品的数量
	    	}
			final EditText txt_jcount=vh.txt_jcount;  //查找数量编辑框
			final TextView txt_jian=vh.txt_jian;   //查找减控件
			final TextView txt_jia=vh.txt_jia;
			// Minus is usable only above 1 and plus only below stock, shown by white or grey
			// backgrounds.
			if(sb.count>1){ //数量大于1时可减
				vh.txt_jian.setEnabled(true); 
				txt_jian.setBackgroundColor(fa.getResources().getColor(R.color.white));
			}else{
				vh.txt_jian.setEnabled(false); 
				txt_jian.setBackgroundColor(fa.getResources().getColor(R.color.grays));
			}
			if(sb.count<sb.allcount){
				vh.txt_jia.setEnabled(true);
				txt_jia.setBackgroundColor(fa.getResources().getColor(R.color.white));
			}else{
				vh.txt_jia.setEnabled(false);
				txt_jia.setBackgroundColor(fa.getResources().getColor(R.color.grays));
			}
			//添加加按扭的监听器
	         vh.txt_jia.setOnClickListener(new View.OnClickListener() {
	        	 @Override
	        	 public void onClick(View v) {
	        		 // Starts from the row's stored count rather than the box text, and copies the
	        		 // row's attributes into the shared string for the queued edit.
	        		 strcolorsize=sb.portattr; //设置当前商品的属性
	        		 jcount=sb.count;
	        		 jcount+=1;
	        		 txt_jcount.setText(jcount+"");  //设置编辑框的值
	        		 if(jcount>1){ //数量大于1时可减
	        				txt_jian.setEnabled(true); 
	        				txt_jian.setBackgroundColor(fa.getResources().getColor(R.color.white));
        			  }
	        		// Plus turns off once the count reaches the row's stock.
	        		if(jcount>=sb.allcount){
	        			 txt_jia.setEnabled(false); 
	        			 txt_jia.setBackgroundColor(fa.getResources().getColor(R.color.grays));
	        		}
	        		 sb.count=jcount;
	        		 //记录待批量修改的数据
	        		 // One pending map per cartid, shared by the plus and minus buttons.
	        		 Map<String, String> parmap=getPending(sb.cartid);
	        		 if(parmap==null){
	        			parmap=new HashMap<String, String>();
	        			parmap.put("memberid", MainGuideActivity.mga.maplogin.get("memberid")); //添加用户id
						parmap.put("count", jcount+""); //添加购买商品的数量
						parmap.put("portattr", strcolorsize); //添加商品的属性
						parmap.put("cartid", sb.cartid+"");
						lismap.add(parmap);
	        		 }else{
	        			parmap.put("portattr", strcolorsize); //添加商品的属性
 						parmap.put("count", jcount+"");
	        		 }
	        	 }
	         });
	         
	         //添加减按扭的监听器
	         vh.txt_jian.setOnClickListener(new View.OnClickListener() {
	        	 @Override
	        	 public void onClick(View v) {
	        		 strcolorsize=sb.portattr; //设置当前商品的属性
	        		 jcount=sb.count;
	        		 jcount-=1;
	        		 txt_jcount.setText(jcount+"");
	        		 // At 1 or below, minus is disabled and greyed.
	        		 if(jcount<=1){
	        			 txt_jian.setEnabled(false);
	        			 txt_jian.setBackgroundColor(fa.getResources().getColor(R.color.grays)); 
	        			 sb.count=1;
	        		 }
	        		 // Any count below stock re-enables plus.
	        		 if(jcount<sb.allcount){
	        			 txt_jia.setEnabled(true); 
	        			 txt_jia.setBackgroundColor(fa.getResources().getColor(R.color.white)); 
	        		}
	        		 sb.count=jcount;
	        		//记录待批量修改的数据
	        		Map<String, String> parmap=getPending(sb.cartid);
		        		 if(parmap==null){
		        			parmap=new HashMap<String, String>();
		        			parmap.put("memberid", MainGuideActivity.mga.maplogin.get("memberid")); //添加用户id
							parmap.put("count", jcount+""); //添加购买商品的数量
							parmap.put("portattr", strcolorsize); //添加商品的属性
							parmap.put("cartid", sb.cartid+"");
							lismap.add(parmap);
		        		 }else{
		        			parmap.put("portattr", strcolorsize); //添加商品的属性
	 						parmap.put("count", jcount+"");
		        		 }
	        	 }
	         });
	         
	         //添加编辑监听器
	         convertView.findViewById(R.id.lin_biancolor).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The on-screen quantity is written back to the row before it is used to
						// seed the popup; an empty box keeps the row's count.
						if(txt_jcount.length()!=0)
							sb.count=Integer.parseInt(txt_jcount.getText().toString());
						 getGoodInfo(sb); //获取宝贝的信息
					}
				});
			
			vh.img_select.setOnClickListener(new OnClickListener() { //添加选中的监听器
				
				@Override
				public void onClick(View v) {
					// Toggling adds or subtracts price times the row's current count and adds or
					// removes the row in both selection lists.
					if(selectedMap.get(position)){
						//当为选中状态时
						((ImageView)v).setImageResource(R.drawable.select_2); //改成未选中状态.
						selectedMap.put(position, false);
						selectcount--; //已选的减一
						if(sb.price!=null && sb.price.length()!=0){
							countprice=countprice-Float.parseFloat(sb.price)*sb.count; //总的合计减去,当前的价格乘当前的数量
						}
						lisshoppbag.remove(sb); //移除该对象
						lisbrand.remove(sb);
					}else{ //当不为选中状态时
						((ImageView)v).setImageResource(R.drawable.select_2_2); //改成选中状态时
						selectedMap.put(position, true);
						selectcount++;  //已选的加一
						if(sb.price!=null && sb.price.length()!=0){
						  countprice=countprice+Float.parseFloat(sb.price)*sb.count; //总的合计加上,当前的价格乘当前的数量
						}
						lisshoppbag.add(sb);
						lisbrand.add(sb);
					}
					 // The select-all icon and tag follow whether every row is now checked.
					 if(selectcount==pagedata.data.size()){
						 img_selsect.setImageResource(R.drawable.select_2_2);
						 img_selsect.setTag(true);
					 }else{
						 img_selsect.setImageResource(R.drawable.select_2);
						 img_selsect.setTag(false);
					 }
					
					txt_suan.setText(jiebian+"("+selectcount+")"); //修改结算条数
					// Rebuilds the red total the same way as select-all, with the span sized to
					// the formatted amount.
					DecimalFormat fnum = new DecimalFormat("##0.00");
					String strzong="¥"+fnum.format(countprice);
					msp= new SpannableString("合计："+strzong+"\n包邮"); //修改合计价格
					msp.setSpan(new ForegroundColorSpan(fa.getResources().getColor(R.color.sred)), 3, 3+strzong.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					txt_badyprices.setText(msp);
				}
			});
			return convertView;
		}
		
		/**
		 * Caches one row's child views so recycled rows skip findViewById.
		 */
		class ViewHolder{
			ImageView img_select;   //购物车中的选择按扭
			ImageView img_shead;   //购物车中的头像
			TextView txt_title;   //购物车中的标题
			TextView txt_colorsize;  //购物车中的颜色尺码
			TextView txt_badyprice;  //购物车中商品订单的价格; 
			TextView txt_badycount;  //购物车中商品订单的数量
			TextView txt_biancolor;  //购物车中编辑状态的属性
			TextView txt_jian,txt_jia;    //数量减和加的控件
			EditText txt_jcount;     //数量的编辑框控控件
			TextView txt_tuikuan;   //库存不足
		}
		
	}
}
