package com.galredor.vchuang.utils;

import android.os.Environment;

import java.io.File;

/**
 * 外部存储工具
 */
public class SDCardUtils {

	/**
	 * 在外部存储下建立目录 dir（如 "/JY_Music"），已存在或建立成功返回 true
	 */
	public static boolean checkAndCreateDirectory(String dir) {
		File f = new File(Environment.getExternalStorageDirectory() + dir);
		return f.isDirectory() || f.mkdirs();
	}
}
