/*
 * Receives push callbacks but acts only on text messages, picking the action by an exact match on
 * the message title. The other callbacks are empty, and messages with any other title are ignored.
 * Three titles build a tappable notification through ListNotificationManager; the password-change
 * title signs the user out locally.
 */
package com.talrotro;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralabex.waywardpoint.IFragment;
import com.dralabex.waywardpoint.MainGuideActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class CustomPushReceiver extends XGPushBaseReceiver {
	@Override
	public void onDeleteTagResult(Context context, int arg1, String arg2) {
				
	}

	@Override
	public void onNotifactionClickedResult(Context arg0,
			XGPushClickedResult arg1) {
				
	}

	@Override
	public void onNotifactionShowedResult(Context arg0,
			XGPushShowedResult arg1) {
				
	}

	@Override
	public void onRegisterResult(Context arg0, int arg1,
			XGPushRegisterResult arg2) {
				
	}

	@Override
	public void onSetTagResult(Context arg0, int arg1, String arg2) {
				
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage notification) {
		//发货通知
		if(notification.getTitle().equals("发货通知"))
			ListNotificationManager.getDeliverGoods(context, notification);
		//退换货
		else if(notification.getTitle().equals("退换货消息"))
			ListNotificationManager.getTuiHuanGoods(context, notification);
		//密码修改
		else if(notification.getTitle().equals("密码修改通知")){
			// commit writes the empty password synchronously, so the stored password is already
			// gone before the in-memory login map is cleared and IFragment.getRefLogin is called.
			SharedPreferences sf = context.getSharedPreferences("login", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sf.edit();
			edit.putString("password", "");
			edit.commit();
			
			MainGuideActivity.mga.maplogin = null;
			IFragment.getRefLogin();
		
		}
		//活动通知
		else if(notification.getTitle().equals("活动通知"))
			ListNotificationManager.getRaidersDetails(context, notification);		
	}

	@Override
	public void onUnregisterResult(Context arg0, int arg1) {
				
	}
}
