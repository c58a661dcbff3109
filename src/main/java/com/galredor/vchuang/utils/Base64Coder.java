package com.galredor.vchuang.utils;

import android.util.Base64;

/**
 * Base64 编码
 */
public class Base64Coder {

	/** 每行 76 个字符，每行以 "\n" 结尾 */
	public static String encodeLines(byte[] in) {
		return Base64.encodeToString(in, Base64.DEFAULT);
	}
}
