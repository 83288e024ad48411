/*
 * Collects return-shipping details for an after-sale order and posts them to the server. The user
 * picks a courier from a fixed list, types a tracking number and an optional note, and may attach
 * up to three photos from the camera or the gallery. A photo path flows from onActivityResult
 * through savePicToSdcard or getDiskBitmap into setAddImgCustomer. That last step adds the file to
 * listimgfile and a thumbnail to the grid. setSubmit then sends the text fields plus every listed
 * file in one multipart request, and its Handler reports the reply. The fields tempFile, fileName
 * and dialog link the picker dialog, the camera or gallery launch and the result callback, so
 * initFile must run before the camera opens.
 */
package com.dralabex.ifragme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braberia.MyProgressDialog;
import com.tool.FactoryTools;
import com.tool.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**客户服务快递填写*/
public class CustomerServiceActivity3 extends Activity{
   private EditText edi_comp,edi_number,edi_note;
   private Dialog MyLoadDialog;
   private Dialog dialog;
   private File tempFile;
   private GridLayout fl_layout;
   /**
    * Entries appear in the picker dialog in this order, and the dialog's index maps back into this
    * array to fill edi_comp.
    */
   private String [] expresscompanies={"申通快递","圆通速递","汇通快递","中通速递","韵达快递","顺丰速递", "EMS", "天天快递", "如风达", "全峰快递", "宅急送","速尔快递", "优速快递", "德邦物流","京东快递", "Fedex", "联邦国际", "DHL",  "UPS", "邮政包裹",  "快捷快递", "天地华宇", "全日通快递","国通快递", "全一快递", "龙邦速递", "能达速递","联昊通速递"}; 
   private String refundtype="0";
   /**
    * Order data handed over by the calling screen; setSubmit reads its ordergoodid entry and sends
    * it as good_id.
    */
   Map<String,String>maporderbady=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_customerservice3);
    	// Unchecked cast: the extra is expected to be a Map with String keys and values.
    	maporderbady=(Map<String, String>) getIntent().getSerializableExtra("maporderbady");
    	 ((TextView)findViewById(R.id.txt_titiles)).setText("快递填写");
    	 MainGuideActivity.mga.orderid=-1;
    	 ((ImageView)findViewById(R.id.image_returns)).setOnClickListener(new OnClickListener() { 
         	@Override
         	public void onClick(View v) {  
         		finish();
         		overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
         	}
         });
    	 edi_comp=(EditText) findViewById(R.id.edi_comp);
    	 // Removing the key listener stops keyboard input, so the company can only come from the
    	 // picker dialog below.
    	 edi_comp.setKeyListener(null);
    	 edi_number=(EditText) findViewById(R.id.edi_number);
    	 edi_note=(EditText) findViewById(R.id.edi_note);
    	 findViewById(R.id.lin_comp).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(CustomerServiceActivity3.this)
                .setTitle("请选择快递")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setItems(expresscompanies, 
                		  new DialogInterface.OnClickListener() {
						
					
					// which is the row index of the tapped item, so expresscompanies[which] is
					// exactly the label the user saw.
					public void onClick(DialogInterface dialog, int which) {
						edi_comp.setText(expresscompanies[which]);
					}
				})
                .setNegativeButton("取消", null)
                .show();
			}
    		 
		});
    	 findViewById(R.id.txt_sub).setOnClickListener(new OnClickListener() { 
         	@Override
         	public void onClick(View v) {  
         		// Company is checked before tracking number, and the note is optional; only when
         		// both required fields are non-empty does setSubmit run.
         		if(edi_comp.length()==0){
         			Toast.makeText(getApplicationContext(), "请选择物流公司", Toast.LENGTH_SHORT).show();
         		}else if(edi_number.length()==0){
         			Toast.makeText(getApplicationContext(), "请输入快递单号", Toast.LENGTH_SHORT).show();
         		}else{
         			setSubmit();
         		}
         	}
         });
    	 fl_layout=(GridLayout) findViewById(R.id.fl_layout);
    	 findViewById(R.id.lin_shang).setOnClickListener(new OnClickListener() { 
          	@Override
          	public void onClick(View v) {  
          		// listimgfile grows by one in setAddImgCustomer and shrinks when a thumbnail is
          		// tapped, so after a removal the user can add again.
          		if(listimgfile.size()==3){
          			Toast.makeText(getApplicationContext(), "最多可上传三张图片", Toast.LENGTH_SHORT).show();
          		}else{
          			getOpenGallery();
          		}
          	}
          });
    	 
    }
    /**提交*/
    private void setSubmit(){
    	Gson gson=new Gson();
    	// Built on the UI thread, so handleMessage can touch views. msg.obj is expected to be the
    	// reply body as a String, or the literal "exception" on a network failure.
    	Handler mHandler=new Handler(){
    		@Override
    		public void handleMessage(final Message msg) {
    			 try {
    				    if(MyLoadDialog!=null)MyLoadDialog.dismiss();
    					String json=(String) msg.obj;
    					if(json.equals("exception")){
    						Toast.makeText(getApplicationContext(),R.string.exception, Toast.LENGTH_SHORT).show();
    						return;
    					}
    					 
    					Map<String,String>mapdata=gson.fromJson(json, new TypeToken<Map<String,String>>(){}.getType());
    					// An empty error field means success. If the key is absent, get returns
    					// null, length() throws, and the catch shows the generic exceptions toast
    					// instead.
    					if(mapdata.get("error").length()==0){
    						// Raises CustomerServiceActivity2.needsReload before finishing, so
    						// that screen can see the submission happened.
    						CustomerServiceActivity2.needsReload=true;
    						Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
    						finish();
    					}else{
    						Toast.makeText(getApplicationContext(), mapdata.get("error"), Toast.LENGTH_SHORT).show(); 
    					}
                } catch (Exception e) {
                		Toast.makeText(getApplicationContext(),R.string.exceptions, Toast.LENGTH_SHORT).show();
                }
    			super.handleMessage(msg);
    		}
    	};
    	// Kept in a field so the Handler above can dismiss it when the reply arrives.
    	MyLoadDialog=MyProgressDialog.MyLoadShowDialog(this, "正在提交，请稍等...");//提示信息
    	  Map<String,Object>parms=new HashMap<String, Object>();
    	  parms.put("userid", MainGuideActivity.mga.maplogin.get("memberid"));
    	  parms.put("good_id", maporderbady.get("ordergoodid"));    
    	  parms.put("expressnumber",edi_number.getText().toString());
    	  parms.put("expresscompany", edi_comp.getText().toString());
    	  parms.put("note", edi_note.getText().toString());
    	  Log.e("service/add", parms.toString());
    	  parms.put("note", edi_note.getText().toString());
    	   // Each photo goes under its own key built from its index with a trailing 1; three
    	   // photos give img01, img11 and img21.
    	   for (int i = 0; i < listimgfile.size(); i++) {
				parms.put("img"+i+"1",listimgfile.get(i));
			}
    	  Log.e("service/add", parms.toString());
    	  // Uses the file-upload variant because the map mixes String values with File objects.
    	  HttpUtils.sendPostFile(parms, HttpUtils.path+"service/send", mHandler, CustomerServiceActivity3.this);
    }
   /**
    * Target path for the current camera shot. initFile sets it, the gallery branch of
    * onActivityResult overwrites it, and savePicToSdcard writes to it.
    */
   private String fileName="";
   private List<File>listimgfile=new ArrayList<File>();
   /**
    * Bumped on every camera launch, so shots are saved to distinct names: zheng_shang_photo1.jpg,
    * then zheng_shang_photo2.jpg, and so on.
    */
   int photo=0;
    /**
     * Returns true only when external storage is mounted, after pointing fileName and tempFile at
     * a fresh path and deleting any old file there. Otherwise it shows a toast and returns false,
     * and the camera is not opened.
     */
    public Boolean initFile(){
        photo=photo+1;
    	Boolean b;
         if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  //如果Mount
         	fileName=Environment.getExternalStorageDirectory().getPath()+"/zheng_shang_photo"+photo+".jpg";  
             tempFile = new File(fileName);  
             if(tempFile.exists()){//存在先删除
            	 tempFile.delete();
             }
             b=true; 
         }else{  
             Toast.makeText(this.getApplicationContext(), "SD卡不存在", Toast.LENGTH_SHORT).show();  
             b=false;
         }
         return b;
    }
    //剪切图片  
    public void cropPhoto(Uri uri) {  
         // Asks a crop activity for a 1:1, 200x200 crop written to tempFile; its result comes back
         // with request code 0.
         Intent intent = new Intent("com.android.camera.action.CROP");  
         intent.setDataAndType(uri, "image/*");  
         intent.putExtra("output", Uri.fromFile(tempFile));  
         intent.putExtra("crop", true);  
         // 裁剪框比例  
         intent.putExtra("aspectX", 1);  
         intent.putExtra("aspectY", 1);  
         // 输出图片大小  
         intent.putExtra("outputX", 200);  
         intent.putExtra("outputY", 200);  
         startActivityForResult(intent, 0);  
    }  
     
	// 打开摄像机  
    public void openCamera() {    
         // No output URI is passed, so the result arrives either as a content URI in data or as a
         // small bitmap in the "data" extra; case 1 below handles both.
         Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
         intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);  
         startActivityForResult(intent, 1);  
    }  
    // 打开图库  
    public void openGallery() {  
         Intent intent = new Intent(Intent.ACTION_PICK);
         intent.setType("image/*");// 选择图片  
         startActivityForResult(intent, 2);// 采用startActivityForResult方法使action取得返回结果 
    }  
    
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// Any non-OK result, for any request code, shows the cancelled toast; super is only
    	// reached on success.
    	if(resultCode==RESULT_OK){
    		switch (requestCode) {
    		case 0:
                cropPhoto(Uri.fromFile(tempFile));// 裁剪图片 
                break;
    		case 1:
    			// A content URI is preferred. The break inside that branch leaves the switch, so
    			// the thumbnail in the extras is only used when no URI was returned.
    			if(data!=null){
    	             try {	
    	        	     
    	            	 Uri mImageCaptureUri=data.getData();  
    	                 if(mImageCaptureUri!=null){
    	                      try{
    	                       Bitmap image=MediaStore.Images.Media.getBitmap(this.getContentResolver(), mImageCaptureUri);  
    	                  	   if(image!=null){
    	                 		  // Writes the bitmap to fileName; savePicToSdcard then decodes
    	                 		  // that file and adds it to the list and the grid.
    	                 		  savePicToSdcard(image,fileName);
	                        	    }
	                      	}catch(Exception e){
	                       		e.printStackTrace();
	                       	}  
    	                        break;
    	                    }  
    	            
    	            		Bundle extras = data.getExtras();  
    	                    if(extras!=null){  
    	                       Bitmap image=extras.getParcelable("data");
    	                       	if(image!=null){
    	                        savePicToSdcard(image,fileName);
    	                            }
    	                      }  
    	            } catch (Exception e) {
    	            	Log.e("exception", e.toString());
    	            }	
    			}
    			break;
    		case 2:// 当选择从相册时  
					    try {
								// Resolves the picked URI to a file path through the DATA column;
								// getDiskBitmap then registers that file in place, without making
								// a copy.
								fileName="";
								Uri originalUri = data.getData();  
								   String[] proj = {MediaStore.Images.Media.DATA}; 
								   Cursor cursor = managedQuery(originalUri, proj, null, null, null); 
								   int column_index = cursor 
								     .getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
								   // If the cursor has no row, getString throws and the catch only
								   // logs it, so no image is added.
								   cursor .moveToFirst();
								   fileName = cursor.getString(column_index); 
								   Bitmap bm= getDiskBitmap(fileName); 
					             if(bm!=null){
					            	// available() divided by 1024 gives whole kilobytes of
					            	// tempFile, e.g. 2500 bytes gives 2; an exception here is
					            	// caught after getDiskBitmap has already added the image.
					            	int filesize=new FileInputStream(tempFile).available()/1024;
					            	Log.e("filesize",filesize+fileName);
					            	Toast.makeText(getApplicationContext(),filesize+fileName, Toast.LENGTH_SHORT).show();
					            	dialog.cancel();
					             }
							} catch (Exception e) {
								Log.e("exception", e.toString());

							}
    			break;
    		default:  
    			break;  	
    		}
    		super.onActivityResult(requestCode, resultCode, data);  	
    	}else{
    		Toast.makeText(getApplicationContext(), "已取消照片操作", Toast.LENGTH_SHORT).show();
    	}
   }
   
    //保存图片到SD卡的某个目录下  
    public String savePicToSdcard(Bitmap bitmap, String  file) {  
         String filePath = "";  
         File destFile=null;
         if (bitmap != null) {  
               filePath = file;  
               destFile = new File(filePath); 
              try { 
                   OutputStream os = new FileOutputStream(destFile);
                   bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);  
                   os.flush();
                   os.close();  
              } catch (IOException e) {  
                   filePath = "";  
              } 
             getDiskBitmap(file);
         }  
         return filePath;  
    }
	  
    //获取Ｂitmap
  private Bitmap getDiskBitmap(String pathString) {
	   Bitmap bitmap = null;  
	   File file=null;
	     try {  
	        file = new File(pathString);
	             if(file.exists()){  
	                  BitmapFactory.Options options=new BitmapFactory.Options();  
	                  options.inSampleSize=2;  
	                  bitmap = BitmapFactory.decodeFile(pathString,options);  
	                  setAddImgCustomer(bitmap,file);
	                  dialog.cancel();
	             }  
	        } catch (Exception e) {  
	     }  
	   return bitmap;
   }
  /**打开*/
  private void getOpenGallery(){
	  // Shows the camera-or-gallery picker; the Dialog is stored in the dialog field so result
	  // handling can cancel it once an image is added.
	  View view=LayoutInflater.from(this).inflate(R.layout.personaldata_item, null);
      ((LinearLayout)view).getChildAt(0).setVisibility(View.VISIBLE);
      dialog=new Dialog(this);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //无标题栏
      dialog.setContentView(view);// 自定义的内容布局界面
      dialog.show();
  
      Window dialogWindow = dialog.getWindow();
      WindowManager.LayoutParams lp = dialogWindow.getAttributes();
      // Width is three quarters of element 1 of the array FactoryTools returns (810 if it is
      // 1080), and height is a quarter of element 0.
      lp.width =FactoryTools.getWindowManager(this)[1] * 3 / 4; // 宽度
      lp.height =FactoryTools.getWindowManager(this)[0]/4; // 高度
      dialogWindow.setAttributes(lp);
      view.findViewById(R.id.txt_pai).setOnClickListener(new OnClickListener() {
      	@Override
      	public void onClick(View v) {
      		//打开相机
      		if(initFile()){
      			openCamera();
      		}
      	}
      });
     view.findViewById(R.id.txt_xiang).setOnClickListener(new OnClickListener() {
   		
			@Override
			public void onClick(View v) {
				//打开相册
				openGallery();	
				
			}
		});

  }
  /**设置加图片*/
  private void setAddImgCustomer(Bitmap bitmap,File file){
	  // The File also goes in the ImageView tag, so a tap can find the matching list entry.
	  // remove(Object) compares Files by path and drops the first match.
	  listimgfile.add(file);
	  final View itemView=LayoutInflater.from(this).inflate(R.layout.item_home, null);
	  itemView.setBackgroundColor(Color.TRANSPARENT);
	  ImageView imgBrand=(ImageView) itemView.findViewById(R.id.img_brand);
	  itemView.setPadding(10, 0, 10, 10);
	  RelativeLayout.LayoutParams rp=(RelativeLayout.LayoutParams) imgBrand.getLayoutParams();
	  // Fixes the thumbnail at 80dp square, whatever the size of the decoded bitmap.
	  rp.height=FactoryTools.dip2px(CustomerServiceActivity3.this, 80);
	  rp.width=FactoryTools.dip2px(CustomerServiceActivity3.this, 80);
	  imgBrand.setImageBitmap(bitmap);
	  imgBrand.setTag(file);
	  imgBrand.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				File files=(File) v.getTag();
				listimgfile.remove(files);
				fl_layout.removeView(itemView);
			}
		});
	  // Index 0 puts the newest photo first in the grid.
	  fl_layout.addView(itemView,0);  
  }
	/**
	 * Start and end points of the current touch, shared between the DOWN and UP branches below.
	 */
	float x1;
	float x2;
	float y1;
	float y2;
	/**
	 * A rightward swipe closes the screen. The activity finishes when x grew by more than 50
	 * pixels while y moved less than 50 either way. Example: down at (100,300) and up at (180,320)
	 * give dx 80 and dy 20, so it finishes and consumes the event. Up at (180,400) gives dy 100,
	 * so the event goes to super as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			x1=event.getX();
			y1=event.getY();
			
		}
		if(event.getAction()==MotionEvent.ACTION_UP){
			x2=event.getX();
			y2=event.getY();
			if (x2 - x1 > 50 ) {// 这里我们纵坐标范围多少我们就可以移动多少
				if (y1 - y2 < 50 && y2 - y1 < 50) {
				  finish();
				  overridePendingTransition(R.anim.push_in_right,R.anim.push_in_left);
				  return true;
					}
			    } 
			
		}
		return super.dispatchTouchEvent(event);
	}
}
