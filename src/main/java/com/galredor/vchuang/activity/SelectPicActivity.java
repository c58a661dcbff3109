package com.galredor.vchuang.activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photo_uri");
		}
		View takePhoto = findViewById(R.id.btn_take_photo);
		if ("1".equals(getIntent().getStringExtra("isgone"))) {
			takePhoto.setVisibility(View.GONE);
		}
		takePhoto.setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photo_uri", photoUri);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			// 相机把照片写入媒体库新建的一项
			photoUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (photoUri != null) {
				camera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			}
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
			} else if (requestCode == TAKE_PHOTO) {
				path = getPath(photoUri);
				if (path == null && data != null && data.getExtras() != null
						&& data.getExtras().get("data") instanceof Bitmap) {
					// 相机只给了缩略图
					path = saveBitmap((Bitmap) data.getExtras().get("data"));
				}
			}
		}
		if (requestCode == TAKE_PHOTO && path == null && photoUri != null) {
			// 没拍成, 删掉预先建的空项
			try {
				getContentResolver().delete(photoUri, null, null);
			} catch (Exception e) {
			}
		}
		if (path != null) {
			Intent result = new Intent();
			result.putExtra("photo_path", path);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** content/file Uri 转成可读的文件路径; 没有 DATA 列时复制到缓存目录 */
	private String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).canRead() && new File(path).length() > 0) {
					return path;
				}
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
			if (in == null) {
				return null;
			}
			File file = newCacheFile();
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			long total = 0;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				total += n;
			}
			if (total == 0) {
				file.delete();
				return null;
			}
			return file.getAbsolutePath();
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

	private String saveBitmap(Bitmap bm) {
		FileOutputStream out = null;
		try {
			File file = newCacheFile();
			out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			return file.getAbsolutePath();
		} catch (Exception e) {
			L.e("SelectPicActivity save " + e);
			return null;
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	private File newCacheFile() {
		return new File(getCacheDir(), "pic_" + System.currentTimeMillis() + ".jpg");
	}
}
