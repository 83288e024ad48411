/*
 * Shows the text of one log file, whose path arrives as the "filePath" extra, in a scrolling
 * TextView below the shared header. onCreate builds the layout in code and fills the view with a
 * single readTxtFile call. loadreadfile and MyBaseAdapter build and draw a name/path list of the
 * log folder in logFiles, keeping at most 100 entries in oldest-first order.
 */
package com.dralabex.homefragme;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.waywardpoint.R;
import com.tool.FactoryTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogDetailsActivity extends Activity{
	private List<Map<String, String>> logFiles = new ArrayList<Map<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		View vi = LayoutInflater.from(this).inflate(R.layout.head, null);
		layout.addView(vi);
		// The cast only works because addView above gave the header default LinearLayout params;
		// it was inflated with no root.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)vi.getLayoutParams();
		param.height = FactoryTools.dip2px(this, 50);
		
		ScrollView scroll = new ScrollView(this);
		layout.addView(scroll);
		
		LinearLayout lay = new LinearLayout(this);
		lay.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(lay);
		
		// Set before the header lookups below, which go through the activity's findViewById.
		setContentView(layout);
		
		// A missing extra gives null; new File(null) then throws inside readTxtFile's try, so the
		// view shows an empty string.
		String filePath = (String)this.getIntent().getSerializableExtra("filePath");
		TextView tv = new TextView(this);
		lay.addView(tv);
		// The file is read in full on the calling thread, here during onCreate, before the screen
		// first appears.
		tv.setText(readTxtFile(filePath));
		tv.setPadding(10, 10, 10, 10);
		
		((TextView)findViewById(R.id.txt_titiles)).setText("日志详情");
		((ImageView)findViewById(R.id.image_returns)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				LogDetailsActivity.this.overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
	}
	
	//加载文件
	public String readTxtFile(String filePath) {
        // readLine strips "\n", "\r" or "\r\n" and the loop adds "\n" back, so a non-empty file
        // always ends with "\n". The result is "" when the path is not an existing regular file;
        // if reading fails midway, the text gathered so far is returned.
        String fileText = "";
        try {
            String encoding ="UTF-8";
            File file =new File(filePath);
            if (file.isFile() && file.exists()) { //判断文件是否存在
                InputStreamReader read = new InputStreamReader(
                new FileInputStream(file), encoding);//考虑到编码格式
                BufferedReader bufferedReader = new BufferedReader(read);
                String line = null;
                while((line = bufferedReader.readLine()) != null) {
                	fileText += line + "\n";
                }
                // Closing the InputStreamReader also closes the FileInputStream beneath it.
                read.close();
            }else {
                System.out.println("找不到指定的文件");
            }
        } catch (Exception e) {
            System.out.println("读取文件内容出错");
            e.printStackTrace();
        }
        return fileText;
    }
	
	/**
	 * Sorts the folder's entries oldest first and walks only the first 100, so with more entries
	 * the newest are left out; directories among those 100 are skipped but still count toward the
	 * limit.
	 */
	public  void  loadreadfile() {
        try {
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/WaywardPoint/Log");
      
           if (file.isDirectory()) {
              System.out.println("文件夹");
              File[] filelist = file.listFiles();
             Arrays.sort(filelist, new Comparator<File>() {

                @Override
                 public int compare(File lhs, File rhs) {
                    // The long difference is reduced to -1, 0 or 1 rather than cast to int.
                    long r=lhs.lastModified()-rhs.lastModified();
                     return r>0?1:(r==0?0:-1);
                }

                @Override
                 public boolean equals(Object object) {
                    return true;
                }});
              int length = filelist.length;
              if (length > 100) {
				length = 100;
			}
              for ( int i = 0; i < length; i++) {
                   if (!filelist[i].isDirectory()) {
                      Map< String, String > strmap = new HashMap< String, String >();
                      strmap.put( "name", filelist[i].getName());
                      strmap.put( "path", filelist[i].getPath());
                     logFiles.add(strmap);
                  }
              }
           }
        }  catch (Exception e)  {
           Log.e( "file", e.getMessage());
        }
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
			// A new row is a LinearLayout holding one TextView, tagged with the file path, which
			// is also written to the error log.
			if(convertView == null){
				LinearLayout lin = new LinearLayout(LogDetailsActivity.this);
				TextView tv = new TextView(LogDetailsActivity.this);
				tv.setText(logFiles.get(position).get("name"));
				tv.setPadding(20, 20, 20, 20);
				lin.setTag(logFiles.get(position).get("path"));
				Log.e("path", logFiles.get(position).get("path"));
				lin.addView(tv);
				convertView = lin;
			}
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
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// Closes on a rightward swipe: more than 50 px across and under 50 px up or down, so a
			// press at (40, 300) released at (120, 340) closes the screen.
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
				this.finish();
				this.overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
