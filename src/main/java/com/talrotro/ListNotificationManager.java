/*
 * Turns push message content into system notifications that open a detail screen when tapped. Each
 * public method parses the content as a flat JSON object of strings. It uses the "title" value as
 * the notification text and one id value as an intent extra, then posts under a fresh id from the
 * shared counter. The delivery and return methods also reload maplogin from a serialized file
 * first.
 */
package com.talrotro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dralabex.homefragme.RaidersDetailsActivity;
import com.dralabex.ifragme.CustomerServiceActivity2;
import com.dralabex.ifragme.OrderDetailsActivity;
import com.example.waywardpoint.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tool.FactoryTools;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 存放几种推送的通道 
 *
 */
public class ListNotificationManager {
	/**
	 * Incremented before each post, so the first notification gets id 1; the counter restarts at 0
	 * with the process.
	 */
	private static int notificationId = 0;
	private static Gson gson = new Gson();
	/**
	 * Set only by the delivery and return methods; getRaidersDetails leaves it as it is.
	 */
	public static Map<String, String> maplogin = null;
	
	
	public static void getDeliverGoods(Context context , XGPushTextMessage notification){
		//登陆时
		maplogin =getMapLogin(context);
		
		// The content must be a JSON object with string values, e.g.
		// {"orderid":"12","title":"..."}; a missing key yields null in the extra or the text.
		Map<String, String> map = gson.fromJson(notification.getContent().trim(), new TypeToken<Map<String, String>>(){}.getType());
		notificationId ++;
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, OrderDetailsActivity.class);
		notificationIntent.putExtra("orderid", map.get("orderid"));
		// With CLEAR_TOP, if the target activity is already in the task, the activities above it
		// are cleared.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The counter doubles as the request code, so each PendingIntent is distinct and
		// FLAG_UPDATE_CURRENT cannot overwrite the extras of an earlier notification that is still
		// shown.
		PendingIntent pi = PendingIntent.getActivity(context, notificationId, notificationIntent,
		    PendingIntent.FLAG_UPDATE_CURRENT);
		// Auto-cancel removes the notification when tapped; DEFAULT_ALL uses the default sound,
		// vibration and lights.
		Notification mn = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.waywardpoint_ioc)
	    	.setContentTitle(notification.getTitle())
	    	.setContentText(map.get("title"))
	    	.setContentIntent(pi)
		    .setAutoCancel(true)
		    .setDefaults(Notification.DEFAULT_ALL)
		    .build();
		// Uses the same id as the request code, so each push adds its own entry instead of
		// replacing the last one.
		nm.notify(notificationId, mn);
	}
	
	//退换货推送
	public static void getTuiHuanGoods(Context context , XGPushTextMessage notification){
		//登录时
		maplogin =getMapLogin(context);
		Map<String, String> map = gson.fromJson(notification.getContent().trim(), new TypeToken<Map<String, String>>(){}.getType());
		notificationId ++;
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, CustomerServiceActivity2.class);
		
		Map<String, String> mapbady = new HashMap<String, String>();
		// The return screen receives a map rather than a string: the push's "good_id" is renamed
		// "ordergoodid" and the HashMap is passed as a Serializable extra under "maporderbady".
		mapbady.put("ordergoodid", map.get("good_id"));
		
		notificationIntent.putExtra("maporderbady", (Serializable)mapbady);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(context, notificationId, notificationIntent,
		    PendingIntent.FLAG_UPDATE_CURRENT);
		Notification mn = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.waywardpoint_ioc)
	    	.setContentTitle(notification.getTitle())
	    	.setContentText(map.get("title"))
	    	.setContentIntent(pi)
		    .setAutoCancel(true)
		    .setDefaults(Notification.DEFAULT_ALL)
		    .build();
		nm.notify(notificationId, mn);
	}	

	
	public static void getRaidersDetails(Context context, XGPushTextMessage notification) {
		Map<String, String> map = gson.fromJson(notification.getContent().trim(), new TypeToken<Map<String, String>>(){}.getType());
		notificationId ++;
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, RaidersDetailsActivity.class);
		notificationIntent.putExtra("activityid", map.get("activityid"));
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(context, notificationId, notificationIntent,
		    PendingIntent.FLAG_UPDATE_CURRENT);
		Notification mn = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.waywardpoint_ioc)
	    	.setContentTitle(notification.getTitle())
	    	.setContentText(map.get("title"))
	    	.setContentIntent(pi)
		    .setAutoCancel(true)
		    .setDefaults(Notification.DEFAULT_ALL)
		    .build();
		nm.notify(notificationId, mn);
	}
	
	/**
	 * 获取登录信息
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, String> getMapLogin(Context context)
	{
		//获取登陆信息
		String loadlocal=context.getFilesDir().getPath();
		// The file is expected to hold a Map whose "登录" entry is itself the string map of login
		// data.
		String mpath = loadlocal+"/WaywardPoint/TableDate.obj";
		Map<String, Object> mapobject = null;
		try {
			mapobject = (Map<String, Object>)FactoryTools.getReadObject(mpath);
		} catch (Exception e) {
			// A read failure is only logged; the method then behaves as if no file existed.
			e.printStackTrace();
		}
		// With no stored map, the lookup below returns null, so maplogin becomes null.
		if(mapobject==null)
			mapobject = new HashMap<String, Object>();
		// The generic cast is unchecked. A non-Map value under the key throws ClassCastException
		// here, while entries of the wrong type inside it show up only when they are read.
		return (Map<String, String>)mapobject.get("登录");
	}

}
