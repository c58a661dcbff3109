/*
 * Downloads one file on a background thread into a fixed directory on external storage. It writes
 * to a .tmp file and renames it only after the whole body has arrived, so the final name appears
 * only for a complete file.
 */
package com.galredor.vchuang.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.galredor.vchuang.utils.L;
import com.galredor.vchuang.utils.SDCardUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载回拨铃声到 <外部存储>/JY_Music/<url 最后一个 '/' 之后的部分>
 */
public class DownloadFileAsync extends AsyncTask<String, Integer, String> {
	private static final String DIR = "/JY_Music";
	private Context context;
	private String url;

	public DownloadFileAsync(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	/** 返回保存的文件路径，失败返回 null */
	@Override
	protected String doInBackground(String... params) {
		// A non-null first parameter overrides the constructor URL. The file name is the text
		// after the last '/', e.g. a/b/ring.mp3 gives ring.mp3.
		String from = params.length > 0 && params[0] != null ? params[0] : url;
		SDCardUtils.checkAndCreateDirectory(DIR);
		File target = new File(Environment.getExternalStorageDirectory() + DIR + "/"
				+ from.substring(from.lastIndexOf("/") + 1));
		File part = new File(target.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(from).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// A non-200 status returns null before any file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				L.e("铃声下载失败：" + conn.getResponseCode() + " " + from);
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				// Both streams are closed even when a read or write fails, before the outer catch
				// removes the partial file.
				out.close();
				in.close();
			}
			// 下载完整后才出现目标文件，MainFragment 以其是否存在判断
			if (!part.renameTo(target)) {
				part.delete();
				return null;
			}
			return target.getPath();
		} catch (Exception e) {
			L.e("铃声下载失败：" + e);
			// Any exception deletes the partial .tmp file, so no half-written file is left under
			// either name.
			part.delete();
			return null;
		} finally {
			if (conn != null) {
				// The connection is released on every path, including the early return.
				conn.disconnect();
			}
		}
	}
}
