/*
 * Shows a wish list screen with a cycling image banner above a grid of items. Each item has a
 * progress bar showing its current amount against its price. onCreate sets up the title bar and
 * builds a CycleViewPager over the ViewPager and dot layout. It then shows one loading dialog and
 * sends two AsyncHttpUtils requests, one for the banner and one for the list. Banner results
 * become CycleMoble items. List results replace pagedata, which the grid adapter reads directly.
 * Tapping a banner image or a grid cell opens YiYuanGouDetails with that item's wishid.
 */
package com.dralabex.homefragme;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.entity.CycleMoble;
import com.entity.ListCommodity;
import com.dralabex.ifragme.LoginActivity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.braberia.MyProgressDialog;
import com.braberia.cycleviewpager.CycleViewPager;
import com.tool.AsyncHttpUtils;
import com.tool.FactoryTools;
import com.tool.IOAuthReturnCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class YiYuanGouActivity extends Activity {
	private BitmapUtils bitmapUtils=null;
	/**
	 * Starts as an empty ListCommodity so the first list request can read pagecount before any
	 * response has arrived. A successful response replaces the whole object, and the adapter
	 * always reads the current one.
	 */
	private ListCommodity<Map<String, String>> pagedata=new ListCommodity<Map<String, String>>();
	private CycleViewPager cvp;
	private Dialog MyLoadDialog;
	private AsyncHttpUtils hxu=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hxu=new AsyncHttpUtils(YiYuanGouActivity.this);
		setContentView(R.layout.activity_yiyuangou);
		bitmapUtils=new BitmapUtils(YiYuanGouActivity.this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_2);
		TextView txt_title=(TextView) findViewById(R.id.txt_titiles);
		txt_title.setText("洗愿池");
		ImageView image_return = (ImageView) findViewById(R.id.image_returns);
		image_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
			}
		});
		TextView txt_gong=(TextView) findViewById(R.id.txt_gong);
		txt_gong.setText("许愿中心");
		txt_gong.setVisibility(View.VISIBLE);
		txt_gong.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A null maplogin counts as logged out. The user is sent to the login screen
				// instead of the center screen.
				if(MainGuideActivity.mga.maplogin==null){
					Intent intent=new Intent(YiYuanGouActivity.this, LoginActivity.class);
					startActivity(intent);
					Toast.makeText(getApplicationContext(), "请先登录哟", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent=new Intent(YiYuanGouActivity.this, YiYuanGouCenterActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
				}
			}
		});
		/**
		 * 获取ViewPager
		 */
		ViewPager mViewpager = (ViewPager) findViewById(R.id.viewPager);
		/**
		 * 获取dotLayout容器
		 */
		LinearLayout layoutDots = (LinearLayout) findViewById(R.id.dotLayout);
		/**
		 * 构造CycleViewPager对象
		 */
		cvp=new CycleViewPager(this, mViewpager, layoutDots);
		// One dialog is shared by both requests started below, and whichever answers first
		// dismisses it.
		MyLoadDialog=MyProgressDialog.MyLoadShowDialog(YiYuanGouActivity.this, null);
		getPagerData();
		getLoadDate();
	}

	private void getLoadDate() {
		hxu.getWishGet(new IOAuthReturnCallBack() {
			public void onSuccess(String objs, Gson gson) {
				MyLoadDialog.dismiss();
				// An empty error string means success and builds the grid. Any other text is shown
				// as a toast and the grid is left as it was. Either way pagedata now holds the
				// server's object, including its pagecount.
				pagedata=gson.fromJson(objs,
						new TypeToken<ListCommodity<Map<String, String>>>() {}.getType());
				if (!pagedata.error.equals("")) {
					Toast.makeText(getApplicationContext(), pagedata.error, Toast.LENGTH_SHORT).show();
				} else {
					getInit();
				}
			}
			public void onFailure(String s, String msg) {
				MyLoadDialog.dismiss();
				Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
			}
		}, String.valueOf(pagedata.pagecount));
	}

	private void getPagerData() {
		hxu.getWishBannerGet(new IOAuthReturnCallBack() {
			public void onSuccess(String objs, Gson gson) {
				MyLoadDialog.dismiss();
				ListCommodity<Map<String, String>> liscomm=gson.fromJson(objs,
						new TypeToken<ListCommodity<Map<String, String>>>() {}.getType());
				List<CycleMoble> mImageUrl = new ArrayList<CycleMoble>();
				// For each banner entry, "simg" becomes the image URL and "wishid" the id handed
				// to the details screen. This response's error field is not checked.
				for (int i = 0; i < liscomm.data.size(); i++) {
					CycleMoble cm=new CycleMoble();
					cm.imgUrl=liscomm.data.get(i).get("simg");
					cm.id=liscomm.data.get(i).get("wishid");
					mImageUrl.add(cm);
				}
				cvp.setImgUrl(mImageUrl,new CycleViewPager.OnImageClickListener() {
					public void setImgaeIntent(CycleMoble object) {
						Intent intent=new Intent(YiYuanGouActivity.this, YiYuanGouDetails.class);
						intent.putExtra("wishid", object.id);
						startActivity(intent);
						overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
					}
				});
			}
			public void onFailure(String s, String msg) {
				MyLoadDialog.dismiss();
				Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
			}
		});
	
	}

	private void getInit() {
		GridView grid_view=(GridView) findViewById(R.id.grid_view);
		grid_view.setVerticalScrollBarEnabled(false);
		// getInit runs after each successful list load and sets a fresh adapter over the pagedata
		// that has just been replaced.
		grid_view.setAdapter(new MyBaseAdapter());
		grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Intent intent=new Intent(YiYuanGouActivity.this, YiYuanGouDetails.class);
					// position indexes the same pagedata.data list the adapter reads, so the
					// tapped cell and the opened wishid match.
					intent.putExtra("wishid", pagedata.data.get(position).get("wishid"));
					startActivity(intent);
					overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
		});
		ScrollView scroll_view=(ScrollView) findViewById(R.id.scroll_view);
		// Moves the outer ScrollView back to its top once the grid is filled, so the banner is in
		// view.
		scroll_view.smoothScrollTo(0, 0);
	}
	
	public class MyBaseAdapter extends BaseAdapter {
		public int getCount() {
			return pagedata.data.size();

		}

		public Object getItem(int position) {
			return pagedata.data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> mapdata=pagedata.data.get(position);
			ViewHolder vh;
			// Standard view-holder reuse: child views are looked up once per inflated row, and
			// recycled rows take them from the tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(YiYuanGouActivity.this).inflate(
						R.layout.item_yiyuangou, null);
				vh.img_head=(ImageView) convertView.findViewById(R.id.img_head);
				vh.txt_price=(TextView) convertView.findViewById(R.id.txt_price);
				vh.txt_title=(TextView) convertView.findViewById(R.id.txt_title);
				vh.txt_zan=(TextView) convertView.findViewById(R.id.txt_zan);
				vh.myProgressBar1=(ProgressBar) convertView.findViewById(R.id.myProgressBar1);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.txt_title.setText(mapdata.get("title"));
			LinearLayout.LayoutParams rp=(LinearLayout.LayoutParams) vh.img_head.getLayoutParams();
			// Height is half of the second value from FactoryTools.getWindowManager, minus two
			// 10dp margins plus 10 more. For example, with 1920 and dip2px(10)=30, the height is
			// 960 − (60+10) = 890.
			rp.height=FactoryTools.getWindowManager(YiYuanGouActivity.this)[1]/2-(FactoryTools.dip2px(YiYuanGouActivity.this, 10)*2+10);
			
			bitmapUtils.display(vh.img_head, mapdata.get("simg"));
			
			// Max must be set before progress. ProgressBar clamps progress to the current max, and
			// the default max is 100.
			vh.myProgressBar1.setMax(Integer.parseInt(mapdata.get("price")));
			vh.myProgressBar1.setProgress(Integer.parseInt(mapdata.get("nowprice")));
			// Integer percent taken from the clamped progress. For example, price 200 and nowprice
			// 50 give 50*100/200 = 25, shown as 25%. A nowprice at or above the price gives 100%.
			int percent=vh.myProgressBar1.getProgress()*100/vh.myProgressBar1.getMax();
			vh.txt_price.setText("开奖进度"+percent+"%");
			
			return convertView;
		}

		class ViewHolder {
			ImageView img_head;
			TextView txt_title;
			TextView txt_price;
			TextView txt_zan;
			ProgressBar myProgressBar1;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 统计页面
		MobclickAgent.onPageStart("洗愿池"); // 统计页面
		// 统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("洗愿池");
		MobclickAgent.onPause(this);
	}
}
