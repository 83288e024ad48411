/*
 * Shows a bottom popup with a six-box PIN display and a twelve-key grid, and passes each completed
 * six-digit entry to a caller's click listener. The constructor builds the popup once. Each
 * ShowPayPwd call resets the entry, rebuilds the boxes and the grid, shows the popup and dims the
 * host window to half alpha; the dismiss listener restores full alpha. Key presses update
 * strnumber and the box texts together, so box i shows a dot exactly when i < strnumber.length().
 * The result travels through a Button that is never displayed: its tag carries the digits and
 * performClick runs the caller's listener.
 */
package com.braberia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.waywardpoint.R;

/**
 * 支付密码框，弹出键盘
 */
public class WpPayPassword { 
	private PopupWindow popup = null;                    
	private View myview = null;
	private Context context = null;
	private Button button = null;
	/**
	 * Indexed by grid position: positions 0–8 give "1"–"9" and 10 gives "0". Position 9 is the
	 * close key and 11 is delete, which has no entry here, so every read must exclude 11.
	 */
	private String[] keys = new String[] { "1", "2", "3", "4", "5", "6", "7","8", "9","×","0"}; 
	/**
	 * Six boxes; the literal 6 in the key handler must match this length.
	 */
	private TextView[] listxt_paypwd = new TextView[6];			                                               
	/**
	 * Digits typed so far, 0 to 6 characters; reset by each ShowPayPwd call.
	 */
	private String strnumber = "";
	
	/** 初始化 */
	public WpPayPassword(Context context)
	{
		this.context = context;
		this.button = new Button(context);                             
		myview = LayoutInflater.from(context).inflate(R.layout.pop_wppaypassword, null);
		//创建popupWindow
		popup = new PopupWindow(context.getApplicationContext());
		//设置弹出窗口长宽
		popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setFocusable(true);
		popup.setTouchable(true);
		popup.setOutsideTouchable(false);
		popup.setContentView(myview);
		popup.setAnimationStyle(R.style.mypopwindow_anim_style);  //设置动画 
		//设置背景不透明  
        popup.setOnDismissListener(new PopupWindow.OnDismissListener()  
        {  
            @Override  
            public void onDismiss()  
            {  
            	// Undoes the 0.5 dimming from ShowPayPwd on every path that calls dismiss, whether
            	// the close key or ClosePayPwd.
            	backgroundAlpha(1f); 
            }  
        });  
	}
	/** 弹出键盘层 */
	public void ShowPayPwd(View parentview,View.OnClickListener click,String titles)
	{                           
		((TextView)myview.findViewById(R.id.txt_paypwdtitles)).setText(titles); 		
		strnumber = "";
		button.setOnClickListener(click);
		/******************************加载密码数字框******************************************/
		LinearLayout lin_paypwd = (LinearLayout)myview.findViewById(R.id.lin_paypwd);
		// Removing first stops repeated calls from stacking boxes. The array is refilled with the
		// new TextViews, so the handler writes into the visible ones.
		lin_paypwd.removeAllViews();
		for(int i=0;i<listxt_paypwd.length;i++)
		{
			LinearLayout item = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.item_paypwdtxt,null);
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			// Equal weights split the row into six equal boxes.
			parms.weight=1;
			item.setLayoutParams(parms);
			item.setBackgroundResource(R.drawable.edit_shapes);   
			TextView txt_paypwd = (TextView)item.findViewById(R.id.txt_paypwd); 	
			listxt_paypwd[i]=txt_paypwd;
			lin_paypwd.addView(item);
		}
		/************************加载九宫格数字**********************************************/
		GridView grid = (GridView) myview.findViewById(R.id.gr_view);  
        grid.setAdapter(new MyBaseAdapter());  
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override  
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {  
            	// The close key dismisses without clearing strnumber; the next ShowPayPwd resets
            	// it.
            	if(position == 9)
            		popup.dismiss();
            	else
            	{
            		// Example: with an empty entry, tapping position 10 puts a dot in box 0 and
            		// makes strnumber "0". A seventh digit cannot arrive, because the entry is
            		// trimmed as soon as it reaches six.
            		if(position!= 11 && strnumber.length()!=6)
            		{
            			listxt_paypwd[strnumber.length()].setText("●");
            			strnumber+=keys[position];
            		}
            		else if(position==11 && strnumber.length()!=0)
            		{
            			// Drops the last digit, then uses the new length as the index of the box
            			// that held it. Delete on an empty entry matches neither branch and does
            			// nothing.
            			strnumber=strnumber.substring(0,strnumber.length()-1);
            			listxt_paypwd[strnumber.length()].setText("");
            		}
            		if(strnumber.length()==6)
            		{
            			// The caller's listener receives this button in onClick and reads the
            			// digits with getTag().
            			button.setTag(strnumber);
            			button.performClick();
            			// After the callback returns, the entry drops back to its first four
            			// digits, so two more keys produce another six-digit callback with the
            			// same prefix. This trimming runs even if the listener dismissed the
            			// popup.
            			strnumber = strnumber.substring(0, 4);
            			listxt_paypwd[4].setText(""); //显示的密码位数与保留的一致
            			listxt_paypwd[5].setText("");
            		}
            	}
            }  
        });
		// Anchored to the bottom of parentview's window, at the full width set in the constructor.
		popup.showAtLocation(parentview, Gravity.BOTTOM, 0,0); 	
		//设置背景透明
		backgroundAlpha(0.5f);
	}
	/** 关闭弹出窗口 */
	public void ClosePayPwd()
	{
		 popup.dismiss();
	}
	/********************************数字加载器****************************/
    private class MyBaseAdapter extends BaseAdapter {  
        @Override  
        public int getCount() {  
            // Twelve cells, one more than keys has entries; cell 11 is drawn as an icon and never
            // reads keys.
            return 12;  
        } 
        @Override  
        public Object getItem(int position) {  
            return null;  
        }  
        @Override  
        public long getItemId(int position) {  
            return position;  
        }
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
        	 ViewHolder vh;  
        	 if(convertView==null)  
             {  
        		 vh = new ViewHolder();  
        		 convertView = LayoutInflater.from(context).inflate(R.layout.item_paypwdtxt, null);    
        		 vh.txt_paypwd = (TextView)convertView.findViewById(R.id.txt_paypwd);                             
        		 vh.img_paypwd = (ImageView)convertView.findViewById(R.id.img_paypwd);   
        		 convertView.setTag(vh);  
             } 
        	 else  
                 vh = (ViewHolder)convertView.getTag();  
        	 // Cells are recycled, so every branch sets the visibility of both views; otherwise a
        	 // reused cell could show a leftover icon or digit.
        	 if((position == 11) || (position == 9)){
      			 /**引用图片**/
	    		 if(position==9)
	    		 {
	    			 vh.txt_paypwd.setVisibility(View.GONE);
	    			 vh.img_paypwd.setVisibility(View.VISIBLE);
	    			 vh.img_paypwd.setImageResource(R.drawable.pwd_return);
	    		 }
	    		 else if(position==11)
	    		 {
	    			 vh.txt_paypwd.setVisibility(View.GONE);
	    			 vh.img_paypwd.setVisibility(View.VISIBLE);
	    			 vh.img_paypwd.setImageResource(R.drawable.pwddelete);
	    		 }
	    	 }else{
	    		 /**引用文字**/
	    		 vh.txt_paypwd.setText(keys[position]); 
	    		 vh.txt_paypwd.setVisibility(View.VISIBLE);
	    		 vh.img_paypwd.setVisibility(View.GONE);
	    	}
		     return convertView;  
            } 
        class ViewHolder  
        {  
            TextView txt_paypwd;  
            ImageView img_paypwd;
        }  
    }
    /**
     * 设置添加屏幕的背景透明度
     */
    private void backgroundAlpha(float bgAlpha)
    {
        // The constructor's context must be an Activity, or this cast throws ClassCastException
        // when the popup is shown or dismissed.
        WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes(); 
        lp.alpha = bgAlpha;
        ((Activity)context).getWindow().setAttributes(lp);
    }
}
