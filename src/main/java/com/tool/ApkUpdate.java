/*
 * Downloads an APK into a fixed file on external storage while a horizontal progress dialog shows
 * the percentage, then hands the file to the system installer. setStart runs a fresh MyTack task;
 * its background loop writes the body in 1 KB chunks and publishes progress. The dialog's cancel
 * button clears the task's finished flag, which ends the loop and makes onPostExecute skip
 * installing.
 */
package com.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApkUpdate {
	private ProgressDialog dialogs;
	private Context cont;
	private String apkurl;
	private MyTack mytack;

	public ApkUpdate(final String apkurl, final Context cont) {
		this.apkurl = apkurl;
		this.cont = cont;
		dialogs = new ProgressDialog(cont);
		dialogs.setTitle("示例商城");
		dialogs.setMessage("正在下载，请稍等...");
		dialogs.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialogs.setButton("取   消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is flipped without cancelling the task, so the loop stops after
						// its next read and onPostExecute still runs, skipping install because
						// finished is false.
						mytack.onCancelled();
					}
				});

		// The back key cannot close the dialog, so the cancel button is the only way to stop from
		// the dialog.
		dialogs.setCancelable(false);
	}

	/**
	 * An AsyncTask can execute only once, so each start builds a new task.
	 */
	public void setStart() {
		mytack = new MyTack();
		mytack.execute(apkurl);
	}

	/**
	 * Returns silently when the archive check fails. FLAG_ACTIVITY_NEW_TASK lets the install
	 * screen start from a Context that is not an Activity.
	 */
	private void install(String fileName) {
		if (!isSignedLikeThisApp(fileName)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(fileName)),
				"application/vnd.android.package-archive");
		cont.startActivity(intent);
	}

	/**
	 * True only if the archive parses, carries at least one signature, and has this app's package
	 * name, and its signature array equals the installed one element by element in order. Any
	 * exception yields false.
	 */
	private boolean isSignedLikeThisApp(String fileName) {
		try {
			PackageManager pm = cont.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(fileName,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !cont.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(cont.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private void getdialogs(DialogInterface dialog, Boolean bol) {
		Field field;
		try {
			field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为bol的值
			field.set(dialog, bol);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public class MyTack extends AsyncTask<String, Integer, Void> {
		private Boolean finished = true;
		private Boolean paused = false;
		String fileName;

		@Override
		protected Void doInBackground(String... params) {
			InputStream in = null;
			FileOutputStream out = null;
			// Every download writes to the same path, overwriting the previous file.
			String filesd = Environment.getExternalStorageDirectory().getPath();
			File tmpFile = new File(filesd + "/ExampleShop");
			if (!tmpFile.exists()) {
				tmpFile.mkdir();
			}
			File file = new File(filesd + "/ExampleShop/dateupdates.apk");
			fileName = file.getPath();
			try {
				out = new FileOutputStream(file);
				// 新建请求实例
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(params[0]);
				HttpResponse response = httpclient.execute(httpGet);
				// 状态码
				if (response.getStatusLine().getStatusCode() == 200) {
					in = response.getEntity().getContent();
					// 获得文件的长度
					long file_length = response.getEntity().getContentLength();
					byte[] data = new byte[1024];
					int len = -1;
					int total_length = 0;
					// The read comes before the finished test, so after a cancel the chunk just
					// read is dropped rather than written.
					while ((len = in.read(data)) != -1 && finished) {
						while (paused) {
							Thread.sleep(500);
						}
						total_length += len;
						// Example: 3072 bytes received of 10240 gives 0.3 × 100 = 30.
						int value = (int) ((total_length / (float) file_length) * 100);
						publishProgress(value);
						out.write(data, 0, len);
					}
				}
			} catch (Exception e) {
				dialogs.dismiss();
				e.printStackTrace();

			} finally {
				if (in != null && out != null) {
					try {
						out.close();
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialogs.dismiss();
			if (finished) {
				install(fileName);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The value is a 0–100 percentage, which matches ProgressDialog's default maximum of
			// 100.
			dialogs.setProgress(values[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			 dialogs.show();
		}

		@Override
		protected void onCancelled() {
			finished = false;
			super.onCancelled();
		}

		public void pause() {
			paused = true;
		}
	}


}
