/*
 * Static helpers shared across screens: screen size, dp to px, short toasts and the app
 * versionName. It also saves and loads a Map in a file with Java serialization, converts a Bitmap
 * to PNG bytes and back, counts calendar days between two timestamp strings and reformats them.
 * Rounded-corner bitmaps are delegated to ImageLoader.toRoundCorner. None of the methods share
 * state.
 */
package com.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;

public class FactoryTools {

	/**
	 * 屏幕尺寸：[0]=高，[1]=宽（像素）
	 */
	public static int[] getWindowManager(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Height comes first and width second.
		return new int[] { dm.heightPixels, dm.widthPixels };
	}

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static void setToastShow(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 当前版本号（versionName）
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The package queried is the app's own; the checked exception is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 将数据写入文件（Java 序列化）
	 */
	public static void getWriteObject(Map<String, Object> map, String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			// Missing parent directories are created first so that a nested path can be opened.
			file.getParentFile().mkdirs();
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(map);
			out.close();
		} catch (IOException e) {
			// Write errors are only printed, and the method returns normally either way.
			e.printStackTrace();
		}
	}

	/**
	 * 读取文件数据，文件不存在时返回 null
	 */
	public static Object getReadObject(String path) throws Exception {
		File file = new File(path);
		if (!file.exists()) {
			// A missing file gives null rather than an exception; a read or class failure is
			// thrown to the caller.
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * 图片转 PNG 字节
	 */
	public static byte[] getbyte(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}

	public static Bitmap getbitmap(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		// decodeByteArray returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * 相差天数：b - a，只取前 10 位 yyyy-MM-dd
	 */
	public static int daysBetween(String a, String b) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			// Only the first 10 characters count, so a late-evening time and an early time on the
			// next day differ by 1. Each string needs at least 10 characters.
			long from = sdf.parse(a.substring(0, 10)).getTime();
			long to = sdf.parse(b.substring(0, 10)).getTime();
			// Parsing in UTC keeps every day exactly 24 hours long, so the division is exact. The
			// result is negative when b is earlier than a.
			return (int) ((to - from) / (24L * 60 * 60 * 1000));
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * 圆角图片
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		return ImageLoader.toRoundCorner(bitmap, pixels);
	}

	/**
	 * 将 yyyy-MM-dd HH:mm:ss 的时间按 format 格式显示，无法解析时原样返回
	 */
	public static String getDateStringFormat(String date, String format) {
		try {
			// Both formats use the default time zone, so the clock time is not shifted.
			return new SimpleDateFormat(format).format(
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date));
		} catch (ParseException e) {
			return date;
		}
	}
}
