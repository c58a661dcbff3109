/*
 * Starts either the camera or a gallery pick for a result and turns that result into one file
 * path. A gallery Uri is resolved through its DATA column when that names a readable file;
 * otherwise the content is copied into the cache directory. A cancel, an empty file or any failure
 * returns RESULT_CANCELED, and the activity finishes after a single attempt.
 */
package com.galredor.vchuang.activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;

import com.galredor.vchuang.R;
import com.galredor.vchuang.base.BaseActivity;
import com.galredor.vchuang.utils.L;

/**
 * 选择图片: 拍照或从相册选取, 以 RESULT_OK 和 photo_path (文件绝对路径) 返回.
 * isgone="1" (发表说说) 时隐藏拍照, 只从相册选.
 */
public class SelectPicActivity extends BaseActivity implements OnClickListener {
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	/**
	 * Set just before the camera is launched and read back in onActivityResult. If it is null, a
	 * camera result is treated as a cancel.
	 */
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		View takePhoto = findViewById(R.id.btn_take_photo);
		// Only the exact value "1" hides the camera button. A missing extra keeps both choices.
		if ("1".equals(getIntent().getStringExtra("isgone"))) {
			takePhoto.setVisibility(View.GONE);
		}
		takePhoto.setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// 相机把照片写到缓存目录的文件里
			photoFile = newCacheFile();
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(camera, TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo:
			Intent pick = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(pick, PICK_PHOTO);
			break;
		case R.id.btn_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;
		if (resultCode == RESULT_OK) {
			if (requestCode == PICK_PHOTO && data != null) {
				path = getPath(data.getData());
			} else if (requestCode == TAKE_PHOTO && photoFile != null && photoFile.length() > 0) {
				path = photoFile.getAbsolutePath();
			}
		}
		if (path != null) {
			Intent result = new Intent();
			result.putExtra("photo_path", path);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		// The activity finishes on every result, including a cancelled sub-activity, so the caller
		// always gets exactly one answer.
		finish();
	}

	/** 相册 Uri 转成文件路径; 没有 DATA 列时复制到缓存目录 */
	private String getPath(Uri uri) {
		// Reached with a null Uri when the gallery returns no data; this leads to RESULT_CANCELED.
		if (uri == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// The DATA path is used only if it is non-null and readable. A query error or an
			// unusable path falls through to the copy below.
			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null
					&& new File(cursor.getString(0)).canRead()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			L.e("SelectPicActivity query " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			File file = newCacheFile();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// An empty copy returns null, so an empty selection ends as RESULT_CANCELED.
			return file.length() > 0 ? file.getAbsolutePath() : null;
		} catch (Exception e) {
			L.e("SelectPicActivity copy " + e);
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The external cache directory is preferred; when getExternalCacheDir returns null, the
	 * internal cache is used. The name comes from the millisecond clock, e.g. pic_12345.jpg.
	 */
	private File newCacheFile() {
		return new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
				"pic_" + System.currentTimeMillis() + ".jpg");
	}
}
