/*
 * Turns the latest record of a refund into a status title and explanation text for display. The
 * constructor fills a table keyed by "state,refundtype". getMapsys copies the last record, builds
 * the key, and writes the matching title to type and the text to log. For states with a deadline
 * it also starts a timer that rewrites log every 30 seconds with the time left from dateDiff and
 * then refreshes the adapter, so cancelTimer is needed when the list goes away.
 */
package com.entity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dralabex.ifragme.CustomerServiceActivity2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CustomerSystem 
{
	/**
	 * Each value is {title, explanation}; keys are the state and refund type joined by a comma,
	 * twelve combinations in all.
	 */
	private Map<String, String[]> mapsys = new HashMap<String, String[]>();
	/**
	 * The last record saved for key "1,0"; the timer puts its log text in front of the countdown
	 * message.
	 */
	private Map<String, String> maplog = null;
	/** The countdown timer of the last getMapsys call; a new call or cancelTimer stops it. */
	private Timer machinetimer = null;
	public CustomerSystem()
	{
		String[] ss = { 
				"待卖家处理",
				"卖家同意或者在04天23时59分内未处理，系统将退款给您\n如果卖家发货，本次申请将关闭，如果还有问题，您可以再次发起申请\n请勿相信任何人给您发来的可以退款的链接，以免钱款被骗" };
		
		mapsys.put("0,1", ss);

		String[] s1 = { 
				"待卖家处理",
				"如卖家同意，请按照给出的退货地址退货如卖家拒绝，您可修改申请，卖家会重新处理\n如卖家在04天23时59分内未处理，申请将自动达成，请按系统给出的地址退货\n请勿相信任何人给您发来的可以退款的链接，以免钱款被骗" };

		mapsys.put("0,0", s1);

		String[] s2 = { "请退货",
				"退款说明：请在退货包裹内留下纸条，写上退款编号、您的示例商城昵称以及联系方式，以便及时确认完成退款。\n示例商城温馨提示：未经卖家同意，请不要使用到付或平邮。\n退款完成后请在06天23时59分内点击“填写快递”按钮填写物流信息，逾期未填写，申请将关闭。" };

		mapsys.put("1,0", s2);

		String[] s3 = { "退款成功",
				"退款金额： XXX 元,最晚会在2个工作日内退至您的账户" };

		mapsys.put("1,1", s3);

		String[] s5 = { "待买家处理",
				"建议联系客服协商之后修改申请，卖家会重新处理\n如买家在06天23时59分内未处理，系统将因逾期关闭该次申请。" };

		mapsys.put("2,0", s5);

		String[] s6 = { "待买家处理",
				"建议联系客服协商之后修改申请，卖家会重新处理\n如买家在06天23时59分内未处理，系统将因逾期关闭该次申请。" };

		mapsys.put("2,1", s6);

		String[] s7 = { "待卖家收货",
				"如果卖家收到货并验货无误，将操作退款给您。\n如果卖家拒绝退款，需要您修改退货申请\n如果卖家在09天23时59分内未处理，将自动退款给您" };

		mapsys.put("3,0", s7);

		String[] s8 = { "退款关闭", "您已撤销本次退款申请，如问题仍未解决，您可以重新发起申请\n建议您和卖家确认发货时间，避免后续产生误会" };

		mapsys.put("4,1", s8);

		String[] s9 = { "退款关闭",
				"您已撤销本次退款申请，如问题仍未解决，请联系卖家，避免后续产生误会" };

		mapsys.put("4,0", s9);

		String[] s10 = { "退款成功", "退款金额： XXX 元,最晚会在2个工作日内退至您的账户" };

		mapsys.put("5,0", s10);

		String[] s11 = { "退款成功", "退款金额： XXX 元,最晚会在2个工作日内退至您的账户" };

		mapsys.put("5,1", s11);

		String[] s12 = { "卖家发货撤销",
				"卖家已撤销本次退款申请，如问题仍未解决，您可以重新发起申请\n建议您和卖家确认发货时间，避免后续产生误会" };

		mapsys.put("6,1", s12);
	}

	public Map<String, String> getMapsys(
			final ListCommodity<Map<String, String>> liscom,
			final CustomerServiceActivity2.MyBaseAdapter myba) {
		Map<String, String> mapdatas = new HashMap<String, String>();
		// liscom.data must be non-empty: its last element is the record shown, and an empty list
		// makes get(-1) throw.
		mapdatas.putAll(liscom.data.get(liscom.data.size() - 1));
		mapdatas.put("refundtype", liscom.newapply.get("refundtype"));
		mapdatas.put("refundprice", liscom.newapply.get("refundprice"));
		mapdatas.put("servertime", liscom.servertime);
		// With cstate 0 and refundtype "1" the key is "0,1". A missing refundtype gives "0,null",
		// which has no entry, so type and log stay as copied from the record.
		final String keys = liscom.cstate + "," + mapdatas.get("refundtype");
		
		Log.e("keys", keys);
		String[] mapdat = mapsys.get(keys);
		if (mapdat != null) {
			if (keys.equals("1,1") || keys.equals("5,0") || keys.equals("5,1")) {
				// Replaces the placeholder amount in the array held by mapsys itself, so later
				// calls for these keys see this text until it is overwritten again.
				mapdat[1] = "退款金额："
						+ mapdatas.get("refundprice")
						+ " 元,最晚会在2个工作日内退至您的账户";
			}
			if (keys.equals("1,0")) {
				maplog = liscom.data.get(liscom.data.size() - 1);
			}
			// 需要显示剩余处理时间的状态，定时刷新提示文字
			if (keys.equals("0,1") || keys.equals("0,0") || keys.equals("1,0")
					|| keys.equals("3,0") || keys.equals("2,0")
					|| keys.equals("2,1")) {
				 
				// The timer edits this same mapdatas instance, which is the one returned, so the
				// adapter shows the updated log on each refresh.
				startTimer(mapdatas, myba, keys);
			}

			mapdatas.put("img", null);
			mapdatas.put("createdt", mapdatas.get("createdt"));///时间保持不变
			mapdatas.put("type", mapdat[0]);
			mapdatas.put("log", mapdat[1]);
		}
		return mapdatas;
	}
	
	/**
	 * Starts a new Timer on every call, cancelling the previous one, and it keeps rewriting log
	 * every 30 s until the next call or cancelTimer. The Handler sends the adapter refresh back to
	 * the thread that created it, since the TimerTask runs on a background thread.
	 */
	public void startTimer(final Map<String, String> mapdatas,
			final CustomerServiceActivity2.MyBaseAdapter myba, final String keys) {
		// Keeps a single countdown running; a previous timer would otherwise keep writing to an
		// older map.
		cancelTimer();
		machinetimer = new Timer();
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				myba.notifyDataSetChanged();
				super.handleMessage(msg);
			}
		};
		
		machinetimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Deadlines differ per state: 5 days for state 0, 7 for 1,0 and state 2, and 10
				// for 3,0, matching the fixed texts set in the constructor.
				if (keys.equals("0,1")) {
					mapdatas.put("log",
							"卖家同意或者在"
									+ dateDiff(mapdatas.get("createdt"),
											mapdatas.get("servertime"), 5)
									+ "内未处理，系统将退款给您\n如果卖家发货，本次申请将关闭，如果还有问题，您可以再次发起申请\n请勿相信任何人给您发来的可以退款的链接，以免钱款被骗。");
				}
				if (keys.equals("0,0")) {
					mapdatas.put("log",
							"如卖家同意，请按照给出的退货地址退货如卖家拒绝，您可修改申请，卖家会重新处理\n如卖家在"
									+ dateDiff(mapdatas.get("createdt"),
											mapdatas.get("servertime"), 5)
									+ "内未处理，申请将自动达成，请按系统给出的地址退货\n请勿相信任何人给您发来的可以退款的链接，以免钱款被骗");
				}
				if (keys.equals("1,0")) {
					String ss = maplog.get("log")
							+ "\n退款说明：请在退货包裹内留下纸条，写上退款编号、您的示例商城昵称以及联系方式，以便及时确认完成退款。\n示例商城温馨提示：未经卖家同意，请不要使用到付或平邮。\n退款完成后请在"
							+ dateDiff(mapdatas.get("createdt"),
									mapdatas.get("servertime"), 7)
							+ "内点击“填写快递”按钮填写物流信息，逾期未填写，申请将关闭。";
					mapdatas.put("log", ss);
				}
				if (keys.equals("2,0") || keys.equals("2,1")) {
					mapdatas.put("log",
							"建议联系客服协商之后修改申请，卖家会重新处理\n如买家在"
									+ dateDiff(mapdatas.get("createdt"),
											mapdatas.get("servertime"), 7)
									+ "内未处理，系统将因逾期关闭该次申请。");
				}
				
				if (keys.equals("3,0")) {
					mapdatas.put("log",
							"如果卖家收到货并验货无误，将操作退款给您。\n如果卖家拒绝退款，需要您修改退货申请\n如果卖家在"
									+ dateDiff(mapdatas.get("createdt"),
											mapdatas.get("servertime"), 10)
									+ "内未处理，将自动退款给您。");
				}
				// The message carries no data; its arrival triggers notifyDataSetChanged on the
				// Handler's thread.
				mHandler.sendMessage(new Message());
			}
		}, 0, 30*1000);
	}

	/** Stops the countdown timer, e.g. when the screen showing it is destroyed. */
	public void cancelTimer() {
		if (machinetimer != null) {
			machinetimer.cancel();
		}
	}

	/**
	 * Returns the time left in a window of newday days, counted from startTime to the device's
	 * current time, as days, hours and minutes, with seconds left out.
	 */
	public String dateDiff(String startTime, String endTime, long newday) {
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
		long nh = 1000 * 60 * 60;// 一小时的毫秒数
		long nm = 1000 * 60;// 一分钟的毫秒数
		long ns = 1000;// 一秒钟的毫秒数
		String nowTime = sd.format(new Date());
		long diff = 0;// 获得两个时间的毫秒时间差异
		try {
			// startTime must use the same pattern. If parsing fails the error is only printed,
			// diff stays 0 and the full window is reported, e.g. newday 5 gives 04天23时59分.
			diff = sd.parse(nowTime).getTime() - sd.parse(startTime).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}

		long day = diff / nd;// 计算差多少天
		long hour = (diff % nd) / nh;// 计算差多少小时
		long min = ((diff % nd) % nh) / nm;// 计算差多少分钟
		long sec = (((diff % nd) % nh) % nm) / ns;// 计算差多少秒
		String times = "";
		// Example: newday 5 with 1 day 2 h 10 min elapsed gives day 1, hour 2, min 10, so
		// 03天21时49分. A part that comes out 0 is left out, and the day count is written with a
		// leading 0.
		if (newday - day - 1 != 0) {
			times += "0" + (newday - day - 1) + "天";
		}
		if (23 - hour != 0) {
			times += (23 - hour) + "时";
		}
		if (59 - min != 0) {
			times += (59 - min) + "分";
		}
		return times;
	}
}
