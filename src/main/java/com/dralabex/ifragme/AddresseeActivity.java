/*
 * Lets the user add a new recipient address or edit an existing one, depending on whether the
 * incoming "mapaddress" extra holds an "addrecount" key. Province, city and district are picked
 * through three chained dialogs whose option arrays come from a serialized list in the assets.
 * Picking a province rebuilds the city options and picking a city rebuilds the district options,
 * with pcc holding the chosen province between clicks. In add mode a one-shot location fix
 * prefills the form; in edit mode the stored values do. Saving validates the fields, posts them to
 * the add or update endpoint, and a Handler reads the JSON reply.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.entity.ProvinCialCity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braberia.MyProgressDialog;
import com.tool.HttpUtils;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddresseeActivity extends Activity {
private TextView txt_titiles;// 标题
private EditText edi_name,edi_phone,edi_addre,edi_province,edi_city,edi_area,edi_label;
private Dialog MyLoadDialog;
/**
 * Option lists for the three picker dialogs; strcity and strarea are rebuilt whenever a province
 * or city is chosen, so a dialog index always refers to the current pcc.
 */
private String[] strprovince = null;
private String[] strcity = null;
private String[] strarea = null;
/**
 * With no "addrecount" key the screen edits this address; otherwise it adds a new one, and that
 * key's value decides the initial state flag.
 */
private Map<String, String> mapaddress = null;
private Gson gson = new Gson();
/**
 * Touch-down and touch-up coordinates used by dispatchTouchEvent to detect a swipe.
 */
float x1,x2,y1,y2;
private List<ProvinCialCity> lispcc;
/**
 * Province entry last chosen or matched; its state list supplies the city names, and each of those
 * entries' city list supplies the district names.
 */
private ProvinCialCity pcc;
private LocationClient locationClient = null;
private MyLocationListenner myListener = new MyLocationListenner();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressee);
		// The caller must supply this extra, because onCreate and getaddressee read it without a
		// null check.
		mapaddress = (Map<String, String>)getIntent().getSerializableExtra("mapaddress");
		txt_titiles = findViewById(R.id.txt_titiles);
		txt_titiles.setText("新增收件人");
		findViewById(R.id.image_returns).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
			}
		});
		edi_name = findViewById(R.id.edi_name);
		edi_phone = findViewById(R.id.edi_phone);
		edi_addre = findViewById(R.id.edi_addre);
		edi_label = findViewById(R.id.edi_label);
		edi_province = findViewById(R.id.edi_province);
		// Removing the key listener stops keyboard input, so these three fields change only
		// through the picker dialogs or the location result.
		edi_province.setKeyListener(null);
		edi_city = findViewById(R.id.edi_city);
		edi_city.setKeyListener(null);
		edi_area = findViewById(R.id.edi_area);
		edi_area.setKeyListener(null);
		// Province names are copied in lispcc order, so a dialog position maps straight back to
		// the matching lispcc entry.
		lispcc =  getReadObject();
		strprovince = new String[lispcc.size()];
		for (int i = 0; i < strprovince.length; i++) {
			strprovince[i] = lispcc.get(i).name; 
		}
		findViewById(R.id.lin_province).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(AddresseeActivity.this).setTitle("请选择省份").setIcon(android.R.drawable.ic_dialog_info)
				.setItems(strprovince, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						edi_province.setText(strprovince[which]);
						pcc = lispcc.get(which);
						strcity = new String[pcc.state.size()];
						for (int j = 0; j < strcity.length; j++) {
							strcity[j] = pcc.state.get(j).name;
						}
						// City and district are cleared because they belonged to the previously
						// chosen province.
						edi_city.setText("");
						edi_area.setText("");
					}
				}).setNegativeButton("取消", null).show();				
			}
		});
	findViewById(R.id.lin_city).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The city dialog needs strcity, which exists only once a province has been chosen
				// or matched; an empty province field is the gate.
				if(edi_province.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), "请先选择省份", Toast.LENGTH_SHORT).show();
				}else{
					new AlertDialog.Builder(AddresseeActivity.this).setTitle("请选择市区").setIcon(android.R.drawable.ic_dialog_info)
					.setItems(strcity, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							edi_city.setText(strcity[which]);
							// which indexes pcc.state, the same list strcity was built from.
							strarea = new String[pcc.state.get(which).city.size()];
							for (int j = 0; j < strarea.length; j++) {
								strarea[j] = pcc.state.get(which).city.get(j).name;
							}
							// A city with no districts gets a single placeholder entry so the
							// district dialog still has something to pick; it is stripped again
							// when saving.
							if(strarea.length==0){
								strarea = new String[]{"暂无区县"};
							}
							edi_area.setText("");
						}
					}).setNegativeButton("取消", null).show();				
				}
			}
		});		
	    findViewById(R.id.lin_area).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(edi_city.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), "请先选择市区", Toast.LENGTH_SHORT).show();
				}else{
					new AlertDialog.Builder(AddresseeActivity.this).setTitle("请选择县区").setIcon(android.R.drawable.ic_dialog_info)
					.setItems(strarea, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							edi_area.setText(strarea[which]);
						}
					}).setNegativeButton("取消", null).show();				
				}
			}
		});
		TextView txt_que = (TextView) findViewById(R.id.txt_que);
		txt_que.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				getaddressee();//保存收件人
			}
			
		});
// Preset labels; picking one only fills the label field, which still accepts typed text.
final String[] strlabel = {"我的地址","父母地址","同学地址","男友地址","女友地址"};
findViewById(R.id.img_label).setOnClickListener(new OnClickListener() {			
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(AddresseeActivity.this).setTitle("请选择地址标签").setIcon(android.R.drawable.ic_dialog_info)
			.setItems(strlabel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					edi_label.setText(strlabel[which]);
				}
			}).setNegativeButton("取消", null).show();	
		}
	});
		txt_que.setText("保  存");
		// Edit mode prefills from the passed map and parses its address into the picker lists. Add
		// mode asks for a location only when HttpUtils reports a connection; otherwise it shows
		// the network error toast and leaves the fields empty.
		if(mapaddress.get("addrecount")==null){
			txt_titiles.setText("修改收件人");
			edi_name.setText(mapaddress.get("name"));
			edi_phone.setText(mapaddress.get("phone"));
			edi_label.setText(mapaddress.get("tag"));
			getProvinceCityDis(mapaddress.get("address"));
		}else{
			if(!HttpUtils.isConnecting(this)){
				Toast.makeText(getApplicationContext(), R.string.exception,Toast.LENGTH_SHORT).show();
			}else{
				getInitLocationClient();
			}
		}
		// Ensures the shared login map exists with a memberid, since getaddressee reads memberid
		// from it when building the request.
		if(MainGuideActivity.mga.maplogin == null){
			MainGuideActivity.mga.maplogin = new HashMap<String, String>();		
			MainGuideActivity.mga.maplogin.put("memberid", "2");
		}
	}
	/**
	 * Configures a location request using device sensors and GPS, with bd09ll coordinates and
	 * address details, so the listener can read province, city, district and street.
	 */
	private void getInitLocationClient(){
		locationClient = new LocationClient(this.getApplicationContext());
		locationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationMode.Device_Sensors);
		option.setCoorType("bd09ll");
		option.setScanSpan(0);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);
		locationClient.setLocOption(option);
		locationClient.start();
}
	class MyLocationListenner implements BDLocationListener {		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fills the fields directly and also passes the same names through getProvinceCityDis,
			// so the city and district options match the located province and city.
			edi_province.setText(location.getProvince());
			edi_city.setText(location.getCity());
			edi_area.setText(location.getDistrict());
			edi_addre.setText(location.getStreet()+location.getStreetNumber());
			getProvinceCityDis(location.getProvince()+"^"+location.getCity()+"^"+location.getDistrict()+"^"+location.getStreet()+location.getStreetNumber());
			// Stopping after the first result ends updates, so later fixes do not overwrite
			// anything the user has since edited.
			locationClient.stop();
		}
		public void onReceivePoi(BDLocation poi) {
		}
	}
	/**
	 * Deserializes the province, city and district tree bundled in the assets; any read or cast
	 * failure is printed and null is returned.
	 */
	private List<ProvinCialCity> getReadObject() {
		List<ProvinCialCity>  ob = null;
		try {
			InputStream is = getAssets().open("provincialcity.save");
			ObjectInputStream ois = new ObjectInputStream(is);
			ob =  (List<ProvinCialCity>)ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ob;
	}
	/**
	 * Checks the fields in on-screen order and toasts about the first empty one; only when all are
	 * filled does it show a progress dialog and send the request.
	 */
	private void getaddressee(){
		if(edi_name.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
    	}else if(edi_phone.getText().toString().equals("")){
    		Toast.makeText(getApplicationContext(), "请输入联系电话", Toast.LENGTH_SHORT).show();
    	}else if(edi_label.getText().toString().equals("")){
    		Toast.makeText(getApplicationContext(), "请选择或输入地址标签", Toast.LENGTH_SHORT).show();
    	}else if(edi_province.getText().toString().equals("")){
    		Toast.makeText(getApplicationContext(), "请选择省份", Toast.LENGTH_SHORT).show();
    	}else if(edi_city.getText().toString().equals("")){
    		Toast.makeText(getApplicationContext(), "请选择市区", Toast.LENGTH_SHORT).show();
    	}else if(edi_area.getText().toString().equals("")){
    		Toast.makeText(getApplicationContext(), "请选择区县", Toast.LENGTH_SHORT).show();
    	}else if(edi_addre.getText().toString().equals("")){
    		Toast.makeText(getApplicationContext(), "请输入详细地址", Toast.LENGTH_SHORT).show();
    	}else{
    		// Both branches keep the dialog in MyLoadDialog so the reply handler can dismiss it.
    		if(mapaddress.get("addrecount")==null){				
    			MyLoadDialog = MyProgressDialog.MyLoadShowDialog(AddresseeActivity.this, "正在修改，请稍等...");
    		}else{
    			MyLoadDialog = MyProgressDialog.MyLoadShowDialog(AddresseeActivity.this, "正在添加，请稍等...");
    		}
    		// Addresses travel as province^city^district^detail. getProvinceCityDis splits on the
    		// same separator. The "暂无区县" placeholder of a city without districts is saved empty.
    		final String	straddress = edi_province.getText().toString()+"^"+edi_city.getText().toString()+"^"+edi_area.getText().toString().replace("暂无区县", "")+"^"+edi_addre.getText().toString();
    		// Handles the HttpUtils result on the thread that created this Handler; msg.obj is
    		// either the marker string "exception" or the JSON reply body.
    		Handler handler = new Handler() {
    			public void handleMessage(Message msg) {
    				try {
    					if(MyLoadDialog != null){
        					MyLoadDialog.dismiss();	
        				}
        				if(msg.obj.toString().equals("exception")){
        					Toast.makeText(getApplicationContext(),R.string.exception,Toast.LENGTH_SHORT).show();
        					return;
        				}
        				// The reply is read as a flat string map; an empty "error" value means
        				// success, and any other value is shown to the user. A reply without that
        				// key throws inside the try and ends in the generic error toast.
        				Map<String, String> mapjson = gson.fromJson(msg.obj.toString(),new TypeToken<Map<String, String>>(){}.getType());
        				if(mapjson.get("error").equals("")){
        					if(mapaddress.get("addrecount")==null){
        						Toast.makeText(getApplicationContext(), "修改成功",Toast.LENGTH_SHORT).show();
        					}else{
        						// In add mode the reply is extended with the saved name, phone and
        						// caret-joined address, then handed to ConfirmOrderActivity
        						// through its static mapdata field.
        						mapjson.put("phone", edi_phone.getText().toString());
        						mapjson.put("address", straddress);
        						mapjson.put("name", edi_name.getText().toString());
        						ConfirmOrderActivity.mapdata = mapjson;	
        						Toast.makeText(getApplicationContext(), "添加成功",Toast.LENGTH_SHORT).show();
        					}
        					finish();
        					overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
        				}else{
        					Toast.makeText(getApplicationContext(), mapjson.get("error"),Toast.LENGTH_SHORT).show();
        				}	   					
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),R.string.exceptions,Toast.LENGTH_SHORT).show();
					}
    				super.handleMessage(msg);
    			};
    		};
    		Map<String, String> parms = new HashMap<String, String>();
    		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
    		parms.put("phone", edi_phone.getText().toString());
    		parms.put("tag",edi_label.getText().toString());
    		parms.put("address", straddress);
			parms.put("name",edi_name.getText().toString());
			// State defaults to "0"; edit mode keeps the address's stored state and id, and add
			// mode sets "1" when addrecount is "0".
			parms.put("state","0");
    		if(mapaddress.get("addrecount")==null){
    			parms.put("state",mapaddress.get("state"));
    			parms.put("addressid", mapaddress.get("addressid"));
        		HttpUtils.sendPostMessage(parms, HttpUtils.path+"address/update",handler,AddresseeActivity.this);		
    		}else{   
    			if(mapaddress.get("addrecount").equals("0")){
    				parms.put("state","1");
    			}
    			HttpUtils.sendPostMessage(parms,HttpUtils.path+"address/add",handler,AddresseeActivity.this);
    		}	
    	}	
	}
	/**
	 * Expects four caret-separated parts, empty ones kept (a located address may lack district and
	 * street). Also rebuilds the city and district lists to match the parsed names.
	 */
	private void getProvinceCityDis(String addrss) {
		// Limit -1 keeps trailing empty parts: "A^B^^" yields four parts, where a plain split
		// would yield two and the index reads below would fail. Input with fewer than three carets
		// throws ArrayIndexOutOfBoundsException.
		String[]  strspil = addrss.split("\\^", -1);
		edi_province.setText(strspil[0]);
		edi_city.setText(strspil[1]);
		edi_area.setText(strspil[2]);
		edi_addre.setText(strspil[3]);
		// Province names are matched exactly; with no match, strcity and pcc keep their previous
		// values.
		for (int i = 0; i < strprovince.length; i++) {
			if(strprovince[i].equals(strspil[0])){
				pcc = lispcc.get(i);
				strcity = new String[pcc.state.size()];
				for (int j = 0; j < strcity.length; j++) {
					strcity[j] = pcc.state.get(j).name;
				}
				break;
			}
		}
		// strcity is still null only when no province has ever been chosen or matched.
		if(strcity != null){
			// On a city match the district list is rebuilt as in the city dialog and the method
			// returns; with no match the old district list stays.
			for (int i = 0; i < strcity.length; i++) {
				if(strcity[i].equals(strspil[1])){
					strarea = new String[pcc.state.get(i).city.size()];
					for (int j = 0; j < strarea.length; j++) {
						strarea[j] = pcc.state.get(i).city.get(j).name;
					}
					if(strarea.length==0){
						strarea = new String[]{"暂无区县"};
					}
					return;
				}
			}
		}		
	}
	/**
	 * Closes the screen without saving on a rightward swipe of over 50 pixels with under 50 pixels
	 * of vertical drift; e.g. down at x 40 and up at x 120 with 10 pixels of vertical movement
	 * closes it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			x1 = ev.getX();
			y1 = ev.getY();
		}
		if(ev.getAction() == MotionEvent.ACTION_UP){
			x2 = ev.getX();
			y2 = ev.getY();
			
			if(x2-x1 > 50 && (y1-y2<50) && y2-y1<50){
				finish();
				overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
