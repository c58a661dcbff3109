package com.galredor.vchuang.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

/**
 * 软件升级: 提示新版本, 下载 APK 到 SD 卡后调起安装
 */
public class UpdateManager {
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private Context context;
	private String apkUrl;
	private ProgressDialog downloadDialog;
	private File apkFile;
	/** 取消下载 */
	private volatile boolean interceptFlag = false;

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				if (downloadDialog != null) {
					downloadDialog.setProgress(msg.arg1);
				}
				break;
			case DOWN_OVER:
				if (downloadDialog != null && downloadDialog.isShowing()) {
					downloadDialog.dismiss();
				}
				installApk();
				break;
			case DOWN_FAIL:
				if (downloadDialog != null && downloadDialog.isShowing()) {
					downloadDialog.dismiss();
				}
				T.showShort(context, "下载失败");
				break;
			}
		}
	};

	public UpdateManager(Context context, String updateMsg, String apkUrl) {
		this.context = context;
		this.apkUrl = apkUrl;
	}

	/** 用户已在升级提示中确认 (BaseDialog), 不再另外询问; 下载由 showDownloadDialog 完成 */
	public void checkUpdateInfo() {
	}

	/** 显示下载进度并开始下载 */
	public void showDownloadDialog() {
		downloadDialog = new ProgressDialog(context);
		downloadDialog.setTitle("软件版本更新");
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setMax(100);
		downloadDialog.setCancelable(false);
		downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						interceptFlag = true;
						dialog.dismiss();
					}
				});
		downloadDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadApk();
			}
		}).start();
	}

	private void downloadApk() {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		boolean done = false;
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "update");
			dir.mkdirs();
			String name = apkUrl.substring(apkUrl.lastIndexOf('/') + 1);
			int q = name.indexOf('?');
			if (q >= 0) {
				name = name.substring(0, q);
			}
			if (!name.endsWith(".apk")) {
				name = "update.apk";
			}
			apkFile = new File(dir, name);

			conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			int length = conn.getContentLength();
			is = conn.getInputStream();
			fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			int count = 0;
			int lastProgress = -1;
			int n;
			while (!interceptFlag && (n = is.read(buf)) != -1) {
				fos.write(buf, 0, n);
				count += n;
				int progress = length > 0 ? (int) (count * 100L / length) : 0;
				if (progress != lastProgress) {
					lastProgress = progress;
					handler.obtainMessage(DOWN_UPDATE, progress, 0).sendToTarget();
				}
			}
			done = !interceptFlag;
		} catch (Exception e) {
			L.e("UpdateManager download " + e);
		} finally {
			try {
				if (fos != null) fos.close();
				if (is != null) is.close();
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (done) {
			handler.sendEmptyMessage(DOWN_OVER);
		} else if (!interceptFlag) {
			handler.sendEmptyMessage(DOWN_FAIL);
		}
	}

	/** 调起系统安装 */
	private void installApk() {
		if (apkFile == null || !apkFile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
