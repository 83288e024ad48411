/*
 * Lists the plain files in the WaywardPoint/Log folder on external storage, newest first, and
 * opens the tapped one in LogDetailsActivity. onCreate builds a header-over-list layout in code,
 * then loadreadfile fills logFiles with one name/path map per file and attaches MyBaseAdapter,
 * which reads those maps. Each row carries its file path as its view tag, and the click handler
 * forwards that tag as the "filePath" extra. A rightward swipe, or the header's back image, closes
 * the screen.
 */
package com.dralabex.homefragme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.waywardpoint.R;
import com.tool.FactoryTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListLogActivity extends Activity{
	private ListView lv;
	/**
	 * Filled only by loadreadfile and read by the adapter; each entry has the keys "name" and
	 * "path".
	 */
	private List<Map<String, String>> logFiles = new ArrayList<Map<String, String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout lay = new LinearLayout(this);
		// Vertical, so the header sits above the list.
		lay.setOrientation(LinearLayout.VERTICAL);
		View vi = LayoutInflater.from(this).inflate(R.layout.head, null);
		lay.addView(vi);
		// The header was inflated with a null root, so it has no layout params until addView
		// supplies defaults from this LinearLayout; this cast has to come after addView.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)vi.getLayoutParams();
		param.height = FactoryTools.dip2px(this, 50);
		// The content view must be set before the findViewById calls below, which find the
		// header's title and back views through the activity.
		setContentView(lay);
		
		lv = new ListView(this);
		lay.addView(lv);
		
		((TextView)findViewById(R.id.txt_titiles)).setText("报错日志");
		((ImageView)findViewById(R.id.image_returns)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				ListLogActivity.this.overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(), LogDetailsActivity.class);
				// getView set this tag to the shown file's path, and LogDetailsActivity reads it
				// back with getSerializableExtra, which works because a String is Serializable.
				intent.putExtra("filePath", (String)view.getTag());
				startActivity(intent);
				ListLogActivity.this.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
			}
			
		});
		
		// Each call appends to logFiles without clearing it, so a second call would list every
		// file twice.
		loadreadfile();
	}
	//加载列表
	public void loadreadfile() {
        try {
            // Collects one name/path map per plain file, newest first: the files are sorted oldest
            // first by lastModified and walked from last to first.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/WaywardPoint/Log");
      
            if (file.isDirectory()) {
             System.out.println("文件夹");
             File[] filelist = file.listFiles();
             Arrays.sort(filelist, new Comparator<File>() {
                 @Override
                 public int compare(File lhs, File rhs) {
                     return Long.compare(lhs.lastModified(), rhs.lastModified());
                 }});
              // If listFiles returns null, the sort throws and the catch below logs it. The
              // adapter is still set, with whatever was collected.
              for (int i = filelist.length-1; i > -1; i--) {
                  if (!filelist[i].isDirectory()) {
                     Map<String, String> strmap = new HashMap<String, String>();
                     strmap.put("name", filelist[i].getName());
                     strmap.put("path", filelist[i].getPath());
                     logFiles.add(strmap);
                   }
             }
            }
        } catch (Exception e) {
         Log.e("file", e.getMessage());
        }
        //设置适配器
        lv.setAdapter(new MyBaseAdapter());
    }
	
	private class MyBaseAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return logFiles.size();
		}
		@Override
		public Object getItem(int position) {
			return logFiles.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is a LinearLayout wrapping one TextView, the shape the cast on the
			// following line relies on.
			if(convertView == null){
				LinearLayout lin = new LinearLayout(ListLogActivity.this);
				TextView tv = new TextView(ListLogActivity.this);
				tv.setPadding(20, 40, 20, 40);
				lin.addView(tv);
				convertView = lin;
			}
			// A recycled row is bound to this position too.
			((TextView)((LinearLayout)convertView).getChildAt(0)).setText(logFiles.get(position).get("name"));
			convertView.setTag(logFiles.get(position).get("path"));
			return convertView;
		}
	}
	
	//加手势
	float x1;// 当屏幕被触摸下时坐标
	float y1;
	float x2;
	float y2;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Raw pixel coordinates of the press, kept in fields until the matching release.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// The release must land more than 50 px right of the press and less than 50 px from it
			// vertically. Press at (100, 200) and release at (180, 230): 80 and 30 pass, so the
			// screen closes, and returning true keeps the release from being passed on to the
			// views.
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
				this.finish();
				this.overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
