package com.galredor.vchuang.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要（32 位大写十六进制）
 */
public final class MD5Util {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private MD5Util() {
	}

	/** s 为 null 时按 "" 计算 */
	public static String MD5(String s) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes("UTF-8"));
			char[] out = new char[md.length * 2];
			for (int i = 0; i < md.length; i++) {
				out[i * 2] = HEX[(md[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[md[i] & 0x0f];
			}
			return new String(out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
