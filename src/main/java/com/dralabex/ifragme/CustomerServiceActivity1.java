/*
 * Builds a refund request form for one order item and either posts a new request or loads an
 * existing one to edit and save it. The order map passed in the intent decides the offered refund
 * types, the reason list and the maximum amount, and getLoadDate can replace that maximum and the
 * state once the stored request arrives. Two MyRadioButtons linked to each other choose between
 * received and not-received goods; each click swaps the reason list, and setSubmit later sends the
 * choice as "isreceive". Up to three images come from the camera or gallery through
 * onActivityResult, savePicToSdcard and getDiskBitmap, ending in setAddImgCustomer, which feeds
 * both the thumbnail grid and the upload list. A rightward swipe closes the screen like the back
 * arrow.
 */
package com.dralabex.ifragme;

import android.annotation.SuppressLint;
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

import com.entity.ListCommodity;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braberia.MyProgressDialog;
import com.braberia.MyRadioButton;
import com.tool.FactoryTools;
import com.tool.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerServiceActivity1 extends Activity {
	/**
	 * edi_province shows the chosen refund type and edi_city the chosen reason; both lose their
	 * key listener so they are filled only from the dialogs.
	 */
	private EditText edi_province, edi_city, edi_price, edi_note;
	/**
	 * dialog is the camera/gallery chooser, closed once a picture has been loaded; MyLoadDialog is
	 * the progress dialog shown during either network request.
	 */
	private Dialog dialog, MyLoadDialog;
	private GridLayout fl_layout;
	private MyRadioButton myRad_1, myRad_2;
	private File tempFile;
	/**
	 * tuitype feeds the type dialog and shrinks to the single refund-only label when the order
	 * state is "2"; tuiliyou feeds the reason dialog and is replaced by each radio click or the
	 * state "2" branch.
	 */
	private String[] tuitype = { "我要退货退款", "我要退款" }, tuiliyou = null;
	private String refundtype = "0";// 退款类型：0退货退款，1仅退款
	/**
	 * Order item map from the intent, read for "state", "price", "refundtype", "ordergoodid",
	 * "isreceive" and, when editing, the stored reason, price and note; getLoadDate overwrites its
	 * "state".
	 */
	Map<String, String> maporderbady = null;
	private String fileName = "";
	/**
	 * Parsed reply of order/goodget; non-null only after an edit load, which the type dialog uses
	 * to tell edit mode apart.
	 */
	ListCommodity<Map<String, String>> listpagedata = null;
	private List<File> listimgfile = new ArrayList<File>();
	private String zhongprice = "";// 退款最大额
	/**
	 * x1,y1 hold the touch-down point and x2,y2 the touch-up point used by the swipe check.
	 */
	float x1, y1, x2, y2;
	/**
	 * Counts initFile calls so each camera capture gets its own file name, e.g. the second call
	 * gives zheng_shang_photo2.jpg.
	 */
	int photo = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customerservice1);
		// Nearly every handler reads this map, so the screen depends on the caller supplying the
		// "maporderbady" extra.
		maporderbady = (Map<String, String>) getIntent().getSerializableExtra("maporderbady");
		((TextView) findViewById(R.id.txt_titiles)).setText("退款申请");
		((ImageView) findViewById(R.id.image_returns)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
			}
		});
		edi_province = (EditText) findViewById(R.id.edi_province);
		edi_province.setKeyListener(null);
		edi_city = (EditText) findViewById(R.id.edi_city);
		edi_city.setKeyListener(null);
		edi_price = (EditText) findViewById(R.id.edi_prices);
		edi_note = (EditText) findViewById(R.id.edi_snote);
		edi_province.setText(tuitype[0]);
		myRad_1 = (MyRadioButton) findViewById(R.id.myRad_1);
		// 50 / 2 gives a 25 by 25 icon here, while myRad_2 gets 30 by 30.
		myRad_1.setSelectIco(R.drawable.select_2, R.drawable.select_2_2, 50 / 2, 50 / 2);// 选择状态，未选择状态，图片宽，图片高
		myRad_2 = (MyRadioButton) findViewById(R.id.myRad_2);
		myRad_2.setSelectIco(R.drawable.select_2, R.drawable.select_2_2, 60 / 2, 60 / 2);
		myRad_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Received-goods reasons; clearing edi_city afterwards keeps a reason from the
				// other list from being submitted.
				tuiliyou = new String[] { "收到商品少件、破损或污渍", "颜色/款式/图案与描述不符", "卖家发错货", "尺码拍错/不喜欢/效果不好", "假冒品牌", "做工瑕疵（胶水印、两只鞋不对称等）", "质量问题（断底、断面、脱胶等）", "材质/面料与商品描述不符", "大小尺寸与商品描述不符", "其他" };
				myRad_1.SwitchSelect();
				// In refund-only mode, selecting received goods resets the amount to the maximum
				// and lets the user edit it, while selecting not-received resets it and locks it.
				if (refundtype.equals("1") && myRad_1.isSelect()) {
					edi_price.setText(zhongprice);
					edi_price.setEnabled(true);
				}
				edi_city.setText("");
			}
		});
		myRad_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tuiliyou = new String[] { "未按约定时间发货", "多拍/拍错/不想要", "快递无跟踪记录", "快递一直未送到", "空包裹/少货", "其他" };
				myRad_2.SwitchSelect();
				if (refundtype.equals("1") && myRad_2.isSelect()) {
					edi_price.setText(zhongprice);
					edi_price.setEnabled(false);
				}
				edi_city.setText("");
			}
		});
		// Each button is linked to the other before the first programmatic click.
		myRad_1.SetRadioPattern(myRad_2);
		myRad_2.SetRadioPattern(myRad_1);
		// myRad_2 is clicked first and, unless the state is "2", myRad_1 afterwards, so a new
		// return-and-refund request starts on the received-goods reasons.
		myRad_2.performClick();
		findViewById(R.id.lin_province).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(CustomerServiceActivity1.this).setTitle("请选择退款类型").setIcon(android.R.drawable.ic_dialog_info).setItems(tuitype, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Refund only sets refundtype "1"; outside state "2" it shows the received
						// question and starts on not-received goods, and in edit mode with
						// isreceive "1" it switches to received goods, locks that choice and hides
						// the other button.
						if (tuitype[which].equals("我要退款")) {
							refundtype = "1";
							if (!"2".equals(maporderbady.get("state"))) {
								findViewById(R.id.txt_shifout).setVisibility(View.VISIBLE);
								findViewById(R.id.lin_tuikuan).setVisibility(View.VISIBLE);
								myRad_2.performClick();
							}
							if (listpagedata != null && maporderbady.get("isreceive").equals("1")) {
								myRad_1.performClick();
								myRad_1.setEnabled(false);
								myRad_2.setVisibility(View.GONE);
							}
							// Runs after those clicks, so the amount ends up locked even when
							// myRad_1 had enabled it.
							edi_price.setEnabled(false);
						} else {
							// Return-and-refund hides the received question and selects received
							// goods; refundtype is still the old value during that click, so
							// coming from "1" the click refills and enables the amount first.
							findViewById(R.id.txt_shifout).setVisibility(View.GONE);
							findViewById(R.id.lin_tuikuan).setVisibility(View.GONE);
							myRad_1.performClick();
							refundtype = "0";
						}
						edi_price.setText(zhongprice);
						edi_province.setText(tuitype[which]);
					}
				}).setNegativeButton("取消", null).show();

			}
		});
		findViewById(R.id.lin_city).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// tuiliyou is read when the dialog opens, so the reasons follow the latest radio
				// click or state branch.
				new AlertDialog.Builder(CustomerServiceActivity1.this).setTitle("请选择退款原因").setIcon(android.R.drawable.ic_dialog_info).setItems(tuiliyou, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						edi_city.setText(tuiliyou[which]);

					}
				}).setNegativeButton("取消", null).show();
			}
		});
		// State "2" offers only refund only, fixes the amount to the full price and uses its own
		// five reasons; myRad_1 is not clicked, so myRad_2 from the earlier click stays selected
		// and "isreceive" goes out as "0".
		if (maporderbady.get("state") != null && maporderbady.get("state").equals("2")) {
			tuitype = new String[] { "我要退款" };
			refundtype = "1";
			edi_province.setText(tuitype[0]);
			edi_price.setText(maporderbady.get("price"));
			edi_price.setEnabled(false);
			tuiliyou = new String[] { "未按约定时间发货", "缺货", "多拍/拍错/不想要", "协商一致退款", "其他" };
		} else {
			myRad_1.performClick();
		}
		findViewById(R.id.txt_shifout).setVisibility(View.GONE);
		findViewById(R.id.lin_tuikuan).setVisibility(View.GONE);
		// A stored "refundtype" means editing; the maximum then comes later from getLoadDate, and
		// until it arrives zhongprice stays empty, which the submit check reports.
		if (maporderbady.get("refundtype") != null) {
			getLoadDate();
			((TextView) findViewById(R.id.txt_sub)).setText("保  存");
			((TextView) findViewById(R.id.txt_titiles)).setText("修改申请");
		} else {
			zhongprice = maporderbady.get("price");
		}
		findViewById(R.id.txt_sub).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure; the amounts are compared as
				// floats, e.g. maximum "99.50" with input "100" is rejected.
				if (edi_province.length() == 0) {
					Toast.makeText(getApplicationContext(), "请选择退款类型", Toast.LENGTH_SHORT).show();
				} else if (edi_city.length() == 0) {
					Toast.makeText(getApplicationContext(), "请选择退款原因", Toast.LENGTH_SHORT).show();
				} else if (edi_price.length() == 0) {
					Toast.makeText(getApplicationContext(), "金额不能为空", Toast.LENGTH_SHORT).show();
				} else if (zhongprice.length() == 0) {// 退款最大额尚未加载
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				} else if (Float.parseFloat(zhongprice) < Float.parseFloat(edi_price.getText().toString())) {
					Toast.makeText(getApplicationContext(), "退款金额不能大于" + zhongprice, Toast.LENGTH_SHORT).show();
				} else {
					setSubmit();
				}
			}
		});
		fl_layout = (GridLayout) findViewById(R.id.fl_layout);
		findViewById(R.id.lin_shang).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add button refuses a fourth image; setAddImgCustomer also hides it when the
				// third is added.
				if (listimgfile.size() >= 3) {
					Toast.makeText(getApplicationContext(), "最多可上传三张图片", Toast.LENGTH_SHORT).show();
				} else {
					getOpenGallery();
				}
			}
		});

	}

	/**
	 * 点击提交
	 */
	private void setSubmit() {
		// Sends the form through HttpUtils.sendPostFile; the handler gets the reply string in
		// msg.obj, where the literal "exception" marks a failed request.
		final Gson gson = new Gson();
		@SuppressLint("HandlerLeak")
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					if (MyLoadDialog != null) {
						MyLoadDialog.dismiss();
					}
					String json = (String) msg.obj;
					if (json.equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					Map<String, String> mapdata = gson.fromJson(json, new TypeToken<Map<String, String>>() {
					}.getType());
					// An empty "error" means success: it resets MainGuideActivity.mga.orderid and
					// flags CustomerServiceActivity2 to reload, opens that screen with only
					// ordergoodid for a new request, and just closes for an edit.
					if (mapdata.get("error").length() == 0) {
						Toast.makeText(getApplicationContext(), "申请成功", Toast.LENGTH_SHORT).show();
						MainGuideActivity.mga.orderid = 0;
						CustomerServiceActivity2.needsReload = true;
						if (maporderbady.get("refundtype") == null) {
							Intent intent = new Intent(getApplicationContext(), CustomerServiceActivity2.class);
							Map<String, String> maporderbadys = new HashMap<String, String>();
							maporderbadys.put("ordergoodid", maporderbady.get("ordergoodid"));
							intent.putExtra("maporderbady", (Serializable) maporderbadys);
							CustomerServiceActivity1.this.startActivity(intent);
						}
						CustomerServiceActivity1.this.overridePendingTransition(R.anim.push_out_right, R.anim.push_out_left);
						CustomerServiceActivity1.this.finish();
					} else {
						Toast.makeText(getApplicationContext(), mapdata.get("error"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A reply that is not a JSON object or lacks "error" throws and ends here with
					// the generic message.
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
				}
				super.handleMessage(msg);
			}
		};
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(CustomerServiceActivity1.this, "正在提交申请，请稍等...");
		Map<String, Object> parms = new HashMap<String, Object>();
		parms.put("userid", MainGuideActivity.mga.maplogin.get("memberid"));// 用户id
		parms.put("good_id", maporderbady.get("ordergoodid"));// 订单商品id
		parms.put("refundtype", refundtype);// 退款类型：0退货退款，1仅退款
		parms.put("refundreason", edi_city.getText().toString());// 退款原因
		// "isreceive" follows myRad_1: "1" when received goods is selected, "0" otherwise.
		if (myRad_1.isSelect()) {
			parms.put("isreceive", "1");// 是否收到货，1是，0否
		} else {
			parms.put("isreceive", "0");
		}
		// Formats the amount with two decimals, e.g. "12.5" becomes "12.50" and ".5" becomes
		// "0.50".
		DecimalFormat fnum = new DecimalFormat("##0.00");
		parms.put("refundprice", fnum.format(Float.parseFloat(edi_price.getText().toString())));// 退款价格
		parms.put("note", edi_note.getText().toString());// 备注
		// Keys are the index followed by a literal "1": "img01", "img11", "img21".
		for (int i = 0; i < listimgfile.size(); i++) {
			parms.put("img" + i + "1", listimgfile.get(i));
		}
		Log.e("service/add", parms.toString());
		Log.e("parms.toString", parms.toString());
		HttpUtils.sendPostFile(parms, HttpUtils.path + "service/add", mHandler, CustomerServiceActivity1.this);
	}

	/**
	 * 修改申请：获取已有申请数据
	 */
	@SuppressLint("HandlerLeak")
	private void getLoadDate() {
		// Loads the stored request from order/goodget by member and item id, then refills the form
		// from both the reply and maporderbady.
		MyLoadDialog = MyProgressDialog.MyLoadShowDialog(CustomerServiceActivity1.this, null);
		final Gson gson = new Gson();
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					MyLoadDialog.dismiss();
					String json = (String) msg.obj;
					if (json.equals("exception")) {
						Toast.makeText(getApplicationContext(), R.string.exception, Toast.LENGTH_SHORT).show();
						return;
					}
					listpagedata = gson.fromJson(json, new TypeToken<ListCommodity<Map<String, String>>>() {
					}.getType());
					// A non-empty error from the server is shown and the form stays as onCreate
					// left it.
					if (listpagedata.error.length() != 0) {
						Toast.makeText(getApplicationContext(), listpagedata.error, Toast.LENGTH_SHORT).show();
						return;
					}
					if (listpagedata.data.size() == 0) {
						Toast.makeText(getApplicationContext(), "暂无申请记录", Toast.LENGTH_SHORT).show();
					}
					// refundtype is restored from the intent map while "state" is replaced with
					// the server value, so later type dialogs see the current state.
					refundtype = maporderbady.get("refundtype");
					maporderbady.put("state", listpagedata.data.get(0).get("state"));
					if (refundtype.equals("1") && !listpagedata.data.get(0).get("state").equals("2")) {
						findViewById(R.id.txt_shifout).setVisibility(View.VISIBLE);
						findViewById(R.id.lin_tuikuan).setVisibility(View.VISIBLE);
					}

					// Not received selects myRad_2; otherwise received goods is selected, locked
					// and the other button hidden, matching the edit rule in the type dialog.
					if (maporderbady.get("isreceive").equals("0")) {
						myRad_2.performClick();
					} else {
						myRad_1.performClick();
						myRad_1.setEnabled(false);
						myRad_2.setVisibility(View.GONE);
					}
					edi_city.setText(maporderbady.get("refundreason"));
					edi_price.setText(maporderbady.get("refundprice"));
					edi_note.setText(maporderbady.get("note"));
					// Indexes the two type names with refundtype "0" or "1"; tuitype may already
					// hold only "我要退款" (state "2" in onCreate).
					edi_province.setText(new String[] { "我要退货退款", "我要退款" }[Integer.parseInt(refundtype)]);
					// The maximum now comes from the reply's "total", e.g. "80.00" gives the hint
					// 退款金额不能大于80.00元.
					zhongprice = listpagedata.data.get(0).get("total");
					edi_price.setHint("退款金额不能大于" + zhongprice + "元");
					// Repeats the state "2" setup of onCreate, because the server state may differ
					// from the one passed in.
					if (maporderbady.get("state") != null && maporderbady.get("state").equals("2")) {
						tuitype = new String[] { "我要退款" };
						refundtype = "1";
						edi_province.setText(tuitype[0]);
						edi_price.setEnabled(false);
						tuiliyou = new String[] { "未按约定时间发货", "缺货", "多拍/拍错/不想要", "协商一致退款", "其他" };
					}

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.exceptions, Toast.LENGTH_SHORT).show();
					if (MyLoadDialog != null) {
						MyLoadDialog.cancel();
					}
				}
				super.handleMessage(msg);

			}
		};
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("memberid", MainGuideActivity.mga.maplogin.get("memberid"));
		parms.put("goodid", maporderbady.get("ordergoodid"));
		HttpUtils.sendGetMessage(parms, HttpUtils.path + "order/goodget", mHandler, CustomerServiceActivity1.this);
		Log.e("parms", parms.toString());
	}

	public Boolean initFile() {// fileName//存储路径
		// Prepares the next camera file path on external storage, deleting an old file of that
		// name; returns false with a toast when storage is not mounted, which stops the camera
		// from opening.
		Boolean b = false;
		photo++;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			fileName = Environment.getExternalStorageDirectory().getPath() + "/zheng_shang_photo" + photo + ".jpg";
			tempFile = new File(fileName);
			if (tempFile.exists()) {
				tempFile.delete();
			}
			b = true;
		} else {
			Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_SHORT).show();
			b = false;
		}
		return b;

	}

	public void cropPhoto(Uri uri) {
		// Asks a crop activity to write a 200 by 200 square image into tempFile, with request code
		// 0.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("output", Uri.fromFile(tempFile));
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		startActivityForResult(intent, 0);
	}

	public void openCamera() {
		// Request code 1 marks a camera result in onActivityResult.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, 1);
	}

	public void openGallery() {
		// Request code 2 marks a gallery pick in onActivityResult.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap image;
		// Any result other than RESULT_OK only shows the cancel toast.
		if (resultCode != RESULT_OK) {
			Toast.makeText(getApplicationContext(), "已取消照片操作", Toast.LENGTH_SHORT).show();

		} else {
			switch (requestCode) {
			case 0:
				cropPhoto(Uri.fromFile(tempFile));
				break;
			case 1:
				// A camera result is read from the returned Uri if there is one, or else from the
				// "data" bitmap extra; either way it is written to the path prepared by initFile.
				if (data != null) {

					Uri mImageCaptureUri = data.getData();
					if (mImageCaptureUri != null) {
						try {
							image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mImageCaptureUri);
							if (image != null) {
								savePicToSdcard(image, fileName);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Bundle extras = data.getExtras();
						if (extras != null) {
							image = extras.getParcelable("data");
							if (image != null) {
								// 这里拿到数据就可以处理bitmap
								savePicToSdcard(image, fileName);
							}
						}
					}
				}
				break;
			case 2:
				// The gallery Uri is turned into a file path through the MediaStore DATA column,
				// then getDiskBitmap decodes it and adds the thumbnail; exceptions here are only
				// logged.
				try {
					fileName = "";
					Uri originalUri = data.getData();
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(originalUri, proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					fileName = cursor.getString(column_index);
					Bitmap bm = getDiskBitmap(fileName);
					if (bm != null) {
						FileInputStream fis = new FileInputStream(tempFile);
						int filesize = fis.available() / 1024;
						Log.e("filesize", filesize + fileName);
						dialog.cancel();
					}

				} catch (Exception e) {
					Log.e("exception", e.toString());

				}

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Decodes at half width and height (inSampleSize 2, so 800x600 becomes 400x300), registers the
	 * file through setAddImgCustomer and closes the chooser; returns null when the file is missing
	 * or anything throws.
	 */
	private Bitmap getDiskBitmap(String pathString)// 获得SD卡的图片
	{
		Bitmap bitmap = null;
		try {
			File file = new File(pathString);
			if (file.exists()) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 2;
				bitmap = BitmapFactory.decodeFile(pathString, opts);
				// 显示到小图方块上去
				setAddImgCustomer(bitmap, file);
				dialog.cancel();
			}

		}

		catch (Exception e) {

		}

		return bitmap;
	}

	/**
	 * Writes the bitmap as a quality 100 JPEG and returns the path, or "" if writing fails; either
	 * way it then passes the path to getDiskBitmap, which adds the image only if the file exists.
	 */
	public String savePicToSdcard(Bitmap bitmap, String fileName) {
		String filePath = "";
		if (bitmap != null) {
			filePath = fileName;
			File destFile = new File(filePath);
			try {
				OutputStream os = new FileOutputStream(destFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.flush();
				os.close();
			} catch (IOException e) {
				filePath = "";
			}
			getDiskBitmap(fileName);
		}
		return filePath;
	}

	// 选择拍照或相册

	private void getOpenGallery() {
		// Shows the camera/gallery chooser with its first child made visible.
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.personaldata_item, null);
		((LinearLayout) view).getChildAt(0).setVisibility(View.VISIBLE);
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.show();
		// 以下代码为设置弹出框大小
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Width is three quarters of element 1 and height a quarter of element 0 of the array from
		// FactoryTools.getWindowManager, e.g. 1080 gives 810.
		lp.width = FactoryTools.getWindowManager(this)[1] * 3 / 4;
		lp.height = FactoryTools.getWindowManager(this)[0] / 4;
		dialogWindow.setAttributes(lp);
		view.findViewById(R.id.txt_pai).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera opens only if initFile prepared a path.
				if (initFile()) {
					openCamera();
				}

			}
		});
		view.findViewById(R.id.txt_xiang).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openGallery();
			}
		});

	}

	/**
	 * Each thumbnail's delete button carries its File as a tag, so removal takes that exact file
	 * out of listimgfile, removes the view and shows the add button again; new thumbnails go in at
	 * index 0, newest first.
	 */
	private void setAddImgCustomer(Bitmap bitmap, final File file) {
		listimgfile.add(file);
		if (listimgfile.size() == 3) {
			findViewById(R.id.lin_shang).setVisibility(View.GONE);
		}
		final View itemView = LayoutInflater.from(this).inflate(R.layout.item_home, null);
		itemView.setBackgroundColor(Color.TRANSPARENT);
		itemView.findViewById(R.id.img_deletes).setVisibility(View.VISIBLE);
		ImageView imgBrand = (ImageView) itemView.findViewById(R.id.img_brand);
		itemView.setPadding(10, 0, 10, 10);
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) imgBrand.getLayoutParams();
		// The thumbnail is 85dp square with 5dp padding, converted to pixels for this screen.
		rp.height = FactoryTools.dip2px(CustomerServiceActivity1.this, 85);
		rp.width = FactoryTools.dip2px(CustomerServiceActivity1.this, 85);
		int dips = FactoryTools.dip2px(CustomerServiceActivity1.this, 5);
		imgBrand.setPadding(dips, dips, dips, dips);
		imgBrand.setImageBitmap(bitmap);
		itemView.findViewById(R.id.img_deletes).setTag(file);
		itemView.findViewById(R.id.img_deletes).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				File files = (File) v.getTag();
				listimgfile.remove(files);
				fl_layout.removeView(itemView);
				findViewById(R.id.lin_shang).setVisibility(View.VISIBLE);

			}
		});

		fl_layout.addView(itemView, 0);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// A swipe closes the screen when it moves right by more than 50 px with less than 50
			// px vertical drift, e.g. down at (100,300) and up at (200,320) gives 100 and 20; the
			// up event is consumed.
			if (x2 - x1 > 50 && y1 - y2 < 50 && y2 - y1 < 50) {
				finish();
				overridePendingTransition(R.anim.push_in_right, R.anim.push_in_left);
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}
}
