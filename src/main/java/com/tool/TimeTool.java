/*
 * Turns millisecond gaps, or pairs of date strings parsed with a caller-given pattern, into
 * countdown text with Chinese labels or into separate day, hour, minute and second parts. The
 * public getDifference subtracts the two times and hands the gap to a private formatter. That
 * formatter removes years, months, days, hours and minutes in turn, using the getYear to getSecond
 * helpers. dateDiff and dateDayDiff each parse both strings, split the gap by division and
 * remainder, and zero-pad hours, minutes and seconds. getHandlerDate reruns dateDayDiff on a Timer
 * and posts each result through a Handler.
 */
package com.tool;

import android.os.Handler;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class TimeTool {
    /**
     * Years count as 365 days and months as 30 days, so spans are approximate rather than
     * calendar-exact; the L suffix keeps these products in long arithmetic.
     */
    private static final long yearLevelValue = 365L * 24 * 60 * 60 * 1000; // 年级别的值是 n 毫秒
    private static final long monthLevelValue = 30L * 24 * 60 * 60 * 1000; // 月级别的值是 n 毫秒
    private static final long dayLevelValue = 24 * 60 * 60 * 1000; // 天级别的值是 n 毫秒
    private static final long hourLevelValue = 60 * 60 * 1000; // 小时级别的值是 n 毫秒
    private static final long minuteLevelValue = 60 * 1000; // 分钟级别的值是 n 毫秒
    private static final long secondLevelValue = 1000; // 秒级别的值是 n 毫秒

    /**
     * 返回时间差差额
     */
    public static String getDifference(long nowTime, long targetTime) {
        // The gap is positive when targetTime lies after nowTime; a negative gap yields zero or
        // negative parts because Java division truncates toward zero.
        long value = targetTime - nowTime;
        return getDifference(value);
    }

    /**
     * 格式化时间差
     *
     * 使用连除的办法来计算时间的大小，年月日时分秒
     *
     * @param value 该值是一个毫秒值
     */
    private static String getDifference(long value) {
        // Each unit is counted from what the larger units left, e.g. 400 days gives 1 year,
        // leaving 35 days, then 1 month, leaving 5 days, so the result is "1年1月5天0小时0分 ".
        int year = getYear(value);
        value -= year * yearLevelValue;
        int month = getMonth(value);
        value -= month * monthLevelValue;
        int day = getDay(value);
        value -= day * dayLevelValue;
        int hour = getHour(value);
        value -= hour * hourLevelValue;
        int minute = getMinute(value);
        value -= minute * minuteLevelValue;
        getSecond(value);
        return year + "年" + month + "月" + day + "天" + hour + "小时" + minute
                + "分 ";// 按"n年n月n天n小时n分"的格式拼接剩余时间
    }

    /**
     * Each helper returns the whole count of its unit, truncated toward zero.
     */
    public static int getYear(long value) {
        return (int) (value / yearLevelValue);
    }

    public static int getMonth(long value) {
        return (int) (value / monthLevelValue);
    }
    public static int getDay(long value) {
        return (int) (value / dayLevelValue);
    }
    public static int getHour(long value) {
        return (int) (value / hourLevelValue);
    }
    public static int getMinute(long value) {
        return (int) (value / minuteLevelValue);
    }
    public static  int getSecond(long value) {
        return (int) (value / secondLevelValue);
    }

    public static String dateDiff(String startTime, String endTime, String format) {
        // A string of 11 characters or fewer is treated as date-only and gets a midnight time
        // appended, which matches only when format expects a time after the date.
        if (startTime.length()<=11){
            startTime = startTime + " 00:00:00";
        }
        if (endTime.length()<=11){
            endTime = endTime + " 00:00:00";
        }
        // 按照传入的格式生成一个simpledateformate对象
        SimpleDateFormat sd = new SimpleDateFormat(format);

        long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数

        long nh = 1000 * 60 * 60;// 一小时的毫秒数

        long nm = 1000 * 60;// 一分钟的毫秒数

        long ns = 1000;// 一秒钟的毫秒数

        long diff;

        long day = 0;

        long hour = 0;

        long min = 0;

        long sec = 0;

        // 获得两个时间的毫秒时间差异

        try {
            // Both parse calls sit inside the try, so an unparseable string lands in the catch and
            // the method returns an empty string.
            diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();

            // For a diff of 90061000 ms: day is 1, the 3661000 ms remainder gives hour 1, min 1
            // and sec 1, and the result is "1天 01小时 01分后结束 ".
            day = diff / nd;// 计算差多少天

            hour = diff % nd / nh;// 计算差多少小时

            min = diff % nd % nh / nm;// 计算差多少分钟

            sec = diff % nd % nh % nm / ns;// 计算差多少秒

            String strhour = hour+"";
            String strmin = min+"";
            String strsec = sec+"";

            // Only one-character values get a leading zero, so 5 becomes "05".
            if (strhour.length()==1){
                strhour = "0"+strhour;
            }
            if (strmin.length()==1){
                strmin = "0"+strmin;
            }
            if (strsec.length()==1){
                strsec = "0"+strsec;
            }

            // The largest nonzero unit picks the form, so a 59000 ms gap shows only "59秒后结束 "; the
            // day form leaves out seconds.
            if (day!=0){
                return day+"天 "+strhour+"小时 "+strmin+"分后结束 ";
            }else if (hour!=0){
                return strhour+"小时 "+strmin+"分后结束 ";
            }else if (min!=0){
                return strmin+"分后结束 ";
            }else {
                return strsec+"秒后结束 ";
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return "";
    }

    /**
     * Splits the gap the same way as dateDiff but does not pad date-only strings. Returns a
     * four-element array, or null when parsing throws.
     */
    public static String[] dateDayDiff(String startTime, String endTime, String format){

        // 按照传入的格式生成一个simpledateformate对象

        SimpleDateFormat sd = new SimpleDateFormat(format);

        long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数

        long nh = 1000 * 60 * 60;// 一小时的毫秒数

        long nm = 1000 * 60;// 一分钟的毫秒数

        long ns = 1000;// 一秒钟的毫秒数

        long diff;

        long day = 0;

        long hour = 0;

        long min = 0;

        long sec = 0;
        // 获得两个时间的毫秒时间差异
        try {

            diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();

            day = diff / nd;// 计算差多少天

            hour = diff % nd / nh;// 计算差多少小时

            min = diff % nd % nh / nm;// 计算差多少分钟

            sec = diff % nd % nh % nm / ns;// 计算差多少秒

            String strhour = hour+"";
            String strmin = min+"";
            String strsec = sec+"";

            if (strhour.length()==1){
                strhour = "0"+strhour;
            }
            if (strmin.length()==1){
                strmin = "0"+strmin;
            }
            if (strsec.length()==1){
                strsec = "0"+strsec;
            }

            // Index 0 holds the unpadded day count, 1 hours, 2 minutes and 3 seconds; the Handler
            // fed by getHandlerDate receives this layout.
            String [] changeday  = new String[4];

            changeday[0] =  day+"";
            changeday[1] =  strhour;
            changeday[2] =  strmin;
            changeday[3] =  strsec;

            return changeday;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;

    }

    public Timer getHandlerDate(final Handler mHandler, String startTime, String endTime, String format){
        Timer timer = new Timer();
        // The first run is immediate and later runs follow every 40 seconds on the Timer's own
        // thread. The Handler delivers each result on its looper. The timer is returned for the
        // caller to cancel when its screen goes, and msg.obj is null when parsing fails.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each tick builds a new Message with the default what of 0, so the receiver can
                // tell results apart only by obj being a String[] or null.
                Message msg = new Message();
                msg.obj = dateDayDiff(startTime,endTime,format);
                mHandler.sendMessage(msg);
            }
        },0,1000*40);
        return timer;
    }
}
