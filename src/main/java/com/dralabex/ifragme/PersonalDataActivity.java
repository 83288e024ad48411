/*
 * Shows the signed-in member's avatar and nickname, lets them be changed, and offers a logout. To
 * change the avatar, initFile prepares a fixed image path, and then the camera (request 2) or the
 * gallery with crop (request 12) writes to it. A camera result is sent on to cropPhoto, which also
 * returns as request 12. There onActivityResult decodes the file and getShangHeand uploads it. The
 * nickname goes through a dialog to getShangNin's POST. Both upload handlers read the shared
 * MainGuideActivity.mga maps, the dialog field and MyLoadDialog, and on success they update this
 * screen and the IFragment views.
 */
package com.dralabex.ifragme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralabex.waywardpoint.IFragment;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braberia.MyProgressDialog;
import com.tool.FactoryTools;
import com.tool.HttpUtils;
import com.tool.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 个人中心
 */
public class PersonalDataActivity extends Activity { 
	/**
	 * An empty string means no path is prepared yet; initFile fills it once and reuses it for
	 * later picks.
	 */
	private String fileName = "";// 文件路径
	private File tempFile; 
	private ImageView img_heads; 
	/**
	 * This holds whichever dialog was opened last, the avatar chooser or the nickname editor, and
	 * the success handlers dismiss it.
	 */
	private Dialog dialog; 
	/**
	 * The upload progress dialog; each request handler dismisses it when its reply arrives, and
	 * onDestroy closes it if it is still showing.
	 */
	private Dialog MyLoadDialog; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personaldata);

		/** 标题 */
		((TextView) findViewById(R.id.txt_titiles)).setText("个人信息");

		/** 返回 */
		((ImageView) findViewById(R.id.image_returns)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		final SharedPreferences pref = getSharedPreferences("login", Context.MODE_PRIVATE); 
		 final SharedPreferences.Editor editor= pref.edit();
		/** 注销登录 */
		findViewById(R.id.txt_Cancellation).setOnClickListener(new View.OnClickListener() {

			// The confirm dialog is kept in a field of the listener so the inner confirm callback
			// can cancel it.
			private Dialog diglog = null;
			@Override
			public void onClick(View arg0) {

				diglog = MyProgressDialog.MyUpdateShowDialog(PersonalDataActivity.this,
						"您确定要注销登录吗？", new View.OnClickListener() {
							@Override
							public void onClick(View v) { 
								diglog.cancel();
								Intent intent = new Intent(PersonalDataActivity.this, LoginActivity.class);
								startActivity(intent);
								// Logging out blanks the stored password and nulls maplogin, and
								// only then calls IFragment.getRefLogin.
								editor.putString("password", "");
								editor.commit();  
								MainGuideActivity.mga.maplogin=null; 
								IFragment.getRefLogin(); 
								finish();
							}
						}, true);
				diglog.show(); 
			}
		});

		/** 修改头像信息 */
		findViewById(R.id.relat_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				View view = LayoutInflater.from(PersonalDataActivity.this).inflate(R.layout.personaldata_item, null);
				// 显示图片的配置
				LinearLayout layout = (LinearLayout) view;
				layout.getChildAt(0).setVisibility(View.VISIBLE);
				dialog = new Dialog(PersonalDataActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
				dialog.setContentView(view);
				dialog.show();
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// The chooser is sized after show(): its width is three quarters of element 1 of
				// the FactoryTools.getWindowManager array and its height a quarter of element 0,
				// so a value of 1080 at index 1 gives a width of 810.
				lp.width = (FactoryTools.getWindowManager(PersonalDataActivity.this)[1] * 3) / 4;
				lp.height = FactoryTools.getWindowManager(PersonalDataActivity.this)[0] / 4;
				dialogWindow.setAttributes(lp);
				view.findViewById(R.id.txt_pai).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// If storage is not mounted, initFile shows a toast and returns false, so
						// neither the camera nor the gallery opens.
						if (initFile()) {
							openCamera();
						}
					}
				});
				view.findViewById(R.id.txt_xiang).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (initFile()) {
							openGallery();
						}

					}
				});

			}
		});

		/** 修改昵称部分 */
		findViewById(R.id.relat_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog is prefilled with the current nickname; the clicked view's tag is
				// cast to the EditText holding the new text.
				dialog = MyProgressDialog.MyShowDialog(PersonalDataActivity.this, "修改昵称", "修   改", ((TextView) findViewById(R.id.txt_nin)).getText().toString(), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EditText edi = (EditText) v.getTag();
						getShangNin(edi.getText().toString().trim());
					}
				});

			}
		});
		
		 img_heads= (ImageView) findViewById(R.id.img_heads); 
		 // Loads the cached avatar bytes from mapobject; if no bitmap results, the layout's
		 // default image stays.
		 Bitmap bit= FactoryTools.getbitmap((byte[])MainGuideActivity.mga.mapobject.get("head"));
		 if (bit!=null) {
			img_heads.setImageBitmap(ImageLoader.toRoundCorner(bit,360));
		}
		 ((TextView) findViewById(R.id.txt_nin)).setText(MainGuideActivity.mga.maplogin.get("nickname"));
	}

	/**
	 * 创建前置准备
	 */
	public Boolean initFile() {
		// Only the first call does any work: it builds the path and deletes any old photo there,
		// so a later decode cannot pick up a previous image. Later calls return true at once
		// without deleting again.
		if (fileName.equals("")) {
			/*
			 * 判断手机的SD卡是否正常
			 */
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// Camera output, gallery crop output and the file that gets uploaded all share
				// this one path on the external storage root.
				fileName = Environment.getExternalStorageDirectory().getPath() + "/user_head_photo.jpg";
				tempFile = new File(fileName);
				/*
				 * 如果路径里面的文件已经存在，则删除它，避免出现照片叠加的现象
				 */
				if (tempFile.exists()) {
					tempFile.delete();
				}
				Log.e("fileName", fileName);
				return true;
			} else {
				Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_SHORT).show();
				return false;

			}
		}
		return true;
	}

	/**
	 * 打开摄像机，准备拍照
	 */
	public void openCamera() {
		/*
		 * 调用摄像机
		 */
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		/* 下面这句是说将取得的相片按原图的格式，不需经过decode()产生bitmap对象，直接储存文件 */
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		// Request code 2 is answered in onActivityResult by cropping the photo just taken.
		startActivityForResult(intent, 2);
	}

	/**
	 * 打开相册
	 */
	public void openGallery() {
		// The gallery is asked to crop to a 1:1 area of 200 by 200 and write it to tempFile; it
		// uses request 12, the same code as cropPhoto, so both paths end in the same decode step.
		Intent intent = new Intent("android.intent.action.PICK");
		intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
				"image/*");// 打开所有图片
		// 以下是裁剪图片的代码
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 12);
	}

	/**
	 * 用户选择照片或者拍照之后，截取并获取，保存文件
	 */
	public void cropPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");// 开启Gallery并选择图片
		// 设置裁剪
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		startActivityForResult(intent, 12);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == RESULT_OK) {
				// Code 12 decodes fileName and uploads it, and code 2 starts the crop. If decoding
				// gives null, nothing happens and no message is shown.
				switch (requestCode) {
				/* 如果是直接从相册获取 */
				case 12:
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// 解析获得的图片bitmap
						Bitmap bitmap = BitmapFactory.decodeFile(fileName, options); 
						if (bitmap!=null) { 
							getShangHeand(bitmap);
						} 
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				/* 如果是调用相机拍照时 */
				case 2:
					cropPhoto(Uri.fromFile(tempFile));
					break;
				}
			} else {
				Toast.makeText(getApplicationContext(), "已取消照片操作", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "照片获取失败", Toast.LENGTH_SHORT).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传
	 */
	@SuppressLint("HandlerLeak")
	private void getShangHeand(final Bitmap bitmap) {
		// The reply is either the string "exception" for a failed request or a JSON object whose
		// "error" value is empty on success and otherwise is shown as a toast.
		Handler handle = new Handler() {
			public void handleMessage(Message msg) {
				MyLoadDialog.dismiss();
				if (msg.obj.toString().equals("exception")) {
					Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
				} else {
					Gson gson = new Gson();
					Map<String, String> pagedata = gson.fromJson(msg.obj.toString(),
							new TypeToken<Map<String, String>>() {
							}.getType());
					if (!pagedata.get("error").equals("")) {
						Toast.makeText(getApplicationContext(), pagedata.get("error"), Toast.LENGTH_SHORT).show();
					} else {
						 // The decoded bitmap is shown in this screen and in IFragment, but the
						 // server receives the file at fileName.
						 img_heads.setImageBitmap(ImageLoader.toRoundCorner(bitmap,360)); 
						 IFragment.img_heads.setImageBitmap(ImageLoader.toRoundCorner(bitmap,360)); 
						 // The new avatar bytes go into mapobject, and the whole map is written to
						 // mga.path so a later onCreate shows them.
						 MainGuideActivity.mga.mapobject.put("head", FactoryTools.getbyte(bitmap));
						 FactoryTools.getWriteObject(MainGuideActivity.mga.mapobject, MainGuideActivity.mga.path);
						dialog.dismiss();
						super.handleMessage(msg);
					} 
				}
			}

		};
		// The progress dialog is assigned before the request is sent so the handler can dismiss
		// it.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(this, "正在上传头像...");
		Map<String, Object> parms = new HashMap<String, Object>();
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		// The avatar goes in as a File object inside an Object map for sendPostFile, while the
		// nickname request uses a String map.
		parms.put("head", new File(fileName)); 
		HttpUtils.sendPostFile(parms, HttpUtils.path + "member/head/update", handle, this);

	}

	/**
	 * 上传昵称
	 */
	@SuppressLint("HandlerLeak")
	private void getShangNin(final String nin) {
		// The text was trimmed by the caller, so a name of only spaces also fails here; the toast
		// appears, no request is sent, and the dialog stays open.
		if (nin.length() == 0) {
			Toast.makeText(getApplicationContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
		} else {
			Handler handle = new Handler() {
				public void handleMessage(Message msg) {
					MyLoadDialog.dismiss();
					if (msg.obj.toString().equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
					} else {
						Map<String, String> pagedata = new Gson().fromJson(msg.obj.toString(),
								new TypeToken<Map<String, String>>() {
								}.getType());
						// A refused name is shown to the user and the dialog stays open to try again.
						if (!pagedata.get("error").equals("")) {
							Toast.makeText(getApplicationContext(), pagedata.get("error"), Toast.LENGTH_SHORT).show();
							return;
						}
						// The editor closes only after the server accepts the name; the new
						// nickname then goes into maplogin and both visible nickname fields.
						dialog.dismiss();
						MainGuideActivity.mga.maplogin.put("nickname", nin);
						 FactoryTools.getWriteObject(MainGuideActivity.mga.mapobject, MainGuideActivity.mga.path);
						((TextView) findViewById(R.id.txt_nin)).setText(nin);
						IFragment.txt_nin.setText(nin);
						super.handleMessage(msg);
					}
				}

			};
			MyLoadDialog =MyProgressDialog.MyLoadShowDialog(this, "正在修改昵称...");
			Map<String, String> parms = new HashMap<String, String>();
			parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
			parms.put("nickname", nin);
			HttpUtils.sendPostMessage(parms, HttpUtils.path + "member/nickname/update", handle, this);

		}
	}
	
	
	/**
	 * These hold the touch-down point (x1, y1) and the lift point (x2, y2) used to detect a swipe
	 * that closes the screen.
	 */
	float x1, x2, y1, y2;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 当手指按下的时候
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		 
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// 当手指离开的时候
			x2 = event.getX();
			y2 = event.getY();
			// A rightward move of more than 50 px with less than 50 px of vertical drift either
			// way closes the screen and consumes the event. Down at (100, 300) and up at (180,
			// 320) gives dx 80 and dy 20, so the screen closes; lifting at (180, 360) gives dy 60,
			// so the event passes on.
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
				finish();
				return true;
			}

		}

		 return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		// A progress dialog still showing when the activity is destroyed would leak its window, so
		// it is dismissed before super.onDestroy.
		if (MyLoadDialog!=null&&MyLoadDialog.isShowing()) {
			MyLoadDialog.dismiss();
		}
		super.onDestroy();
	}
	
}
