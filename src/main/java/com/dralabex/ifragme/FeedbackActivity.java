/*
 * Takes user feedback text plus a contact detail and posts both to suggest/add. After validation,
 * getSendFeedback builds a Handler that parses the JSON reply and shows a loading dialog, then
 * hands the request to HttpUtils. On success the screen closes. A rightward swipe or the back
 * arrow also closes it.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braberia.MyProgressDialog;
import com.tool.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends Activity {
	private  Dialog MyLoadDialog;//加载提示信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		((TextView)findViewById(R.id.txt_titiles)).setText("意见反馈");
		((ImageView)findViewById(R.id.image_returns)).setOnClickListener(new OnClickListener() { 
	    	@Override
	    	public void onClick(View v) {   	
	    		finish();
	    		overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
	    	}
	    });
		findViewById(R.id.txt_send).setOnClickListener(new OnClickListener() { 
	    	@Override
	    	public void onClick(View v) {   	
	    		getSendFeedback();
	    	}
	    });
	}
	 /**提交反馈*/
	 private void getSendFeedback(){
		   // Declared final because the anonymous Handler below captures it.
		   final Gson gson=new Gson();
		   EditText edtxt=(EditText) findViewById(R.id.edit_content);
		   // Text is trimmed before the check, so whitespace-only input counts as empty; content
		   // is checked before contact.
		   if(edtxt.getText().toString().trim().equals("")){
			   Toast.makeText(getApplicationContext(), "意见为空！", Toast.LENGTH_SHORT).show();
		   }else{
			   EditText edtxts=(EditText) findViewById(R.id.edit_contact);
			   if(edtxts.getText().toString().trim().equals("")){
			   Toast.makeText(getApplicationContext(), "联系方式为空！", Toast.LENGTH_SHORT).show();
			   }else{
				  Handler handler = new Handler(){
			            @Override
			            public void handleMessage(final Message msg) {
			                try {
			                	if(MyLoadDialog!=null)MyLoadDialog.dismiss();
			                   // toString() is applied to msg.obj, so the reply is compared as
			                   // text; "exception" marks a failed request.
			                   if(msg.obj.toString().equals("exception")){
			                	    Toast.makeText(getApplicationContext(),R.string.exception, Toast.LENGTH_SHORT).show();
			                	    return;
			                   	}
			                   	Map<String, String>mapjson=gson.fromJson(msg.obj.toString(), new TypeToken<Map<String,String>>(){}.getType());
			                   	// An empty error string means success. A reply without an error
			                   	// key makes equals throw on null, which the catch turns into the
			                   	// generic exceptions toast.
			                   	if(mapjson.get("error").equals("")){
			                   		Toast.makeText(getApplicationContext(), "反馈成功", Toast.LENGTH_SHORT).show();
			                   		finish();
			                		overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			                   	}else{
			                   		 Toast.makeText(getApplicationContext(),mapjson.get("error"), Toast.LENGTH_SHORT).show();
			                   	}
			                } catch (Exception e) {
			                	Toast.makeText(getApplicationContext(),R.string.exceptions, Toast.LENGTH_SHORT).show();
			                }
			                super.handleMessage(msg);
			            }
			        };
			        MyLoadDialog =MyProgressDialog.MyLoadShowDialog(FeedbackActivity.this,  "正在提交反馈，请稍等...");//提示信息
			   	    // All values are Strings here, so the plain message post is used rather than
			   	    // the file upload.
			   	    Map<String,String>parms=new HashMap<String, String>();
			   		parms.put("memberid",MainGuideActivity.mga.maplogin.get("memberid"));
			   		// The trimmed text is sent, matching what was validated above.
			   		parms.put("content",edtxt.getText().toString().trim());
			   		parms.put("contact",edtxts.getText().toString().trim());
			   		HttpUtils.sendPostMessage(parms, HttpUtils.path+"suggest/add", handler,FeedbackActivity.this);	
			   }
			   
		   }
	   }
 
	float x1;
	float x2;
	float y1;
	float y2;
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			x1=event.getX();
			y1=event.getY();
			
		}
		if(event.getAction()==MotionEvent.ACTION_UP){
			x2=event.getX();
			y2=event.getY();
			// Same swipe rule as the other screens: finish when x grew by more than 50 pixels and
			// y changed less than 50, e.g. (100,300) to (170,330) closes the screen.
			if (x2 - x1 > 50 ) {// 这里我们纵坐标范围多少我们就可以移动多少
				if (y1 - y2 < 50 && y2 - y1 < 50) {
					finish();
					overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
					return true;
					}
			    } 
			
		}
		return super.dispatchTouchEvent(event);
	}
}
