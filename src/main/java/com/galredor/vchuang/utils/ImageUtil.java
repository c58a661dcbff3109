package com.galredor.vchuang.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * 图片处理: 旋转角度、缩小压缩、旋转、居中裁正方形
 */
public class ImageUtil {
	/** 缩小后的最大边长 */
	private static final float MAX_HEIGHT = 800f;
	private static final float MAX_WIDTH = 480f;
	/** 压缩后的最大字节数 */
	private static final int MAX_BYTES = 100 * 1024;

	/** 读取图片 EXIF 的旋转角度, 出错时为 0 */
	public int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Throwable e) {
		}
		return 0;
	}

	/** 按比例缩小读入图片文件并压缩, 读不出时为 null */
	public Bitmap getimage(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight);
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		return compressImage(bitmap);
	}

	/** 对内存中的图片做同样的缩小压缩 */
	public Bitmap getimage(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if (baos.size() > 1024 * 1024) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		}
		byte[] data = baos.toByteArray();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight);
		Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, opts);
		return compressImage(bitmap == null ? image : bitmap);
	}

	/** 旋转图片, null 原样返回 */
	public Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 居中裁成正方形, null 原样返回 */
	public Bitmap ImageCrop(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = w > h ? h : w;
		return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side, null, false);
	}

	private int sampleSize(int w, int h) {
		int sample = 1;
		if (w > h && w > MAX_WIDTH) {
			sample = (int) (w / MAX_WIDTH);
		} else if (w < h && h > MAX_HEIGHT) {
			sample = (int) (h / MAX_HEIGHT);
		}
		return sample <= 0 ? 1 : sample;
	}

	/** JPEG 质量逐步降低, 直到不超过 MAX_BYTES */
	private Bitmap compressImage(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.size() > MAX_BYTES && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
		return bitmap == null ? image : bitmap;
	}
}
