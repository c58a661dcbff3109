/*
 * Encrypts a UTF-8 string with triple DES in CBC mode with PKCS5 padding, using a fixed key and
 * IV, and returns the result as Base64 text.
 */
package com.galredor.vchuang.utils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES 加密（发布动态时的位置与坐标），服务器用同一密钥解密
 */
public class Des3 {
	/** 应用密钥（24 字节），不在代码中 */
	public static final String SECRET_KEY = "YOUR_DES3_SECRET_KEY_24B";
	private static final String IV = "01234567";
	private static final String ENCODING = "UTF-8";

	public static String encode(String plainText) throws Exception {
		// DESedeKeySpec throws InvalidKeyException if the key has fewer than 24 bytes.
		DESedeKeySpec spec = new DESedeKeySpec(SECRET_KEY.getBytes(ENCODING));
		Key deskey = SecretKeyFactory.getInstance("desede").generateSecret(spec);
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, deskey, new IvParameterSpec(IV.getBytes(ENCODING)));
		byte[] encryptData = cipher.doFinal(plainText.getBytes(ENCODING));
		// The result has a line break every 76 characters, and the text after it is the Base64
		// output.
		return Base64Coder.encodeLines(encryptData);
	}
}
