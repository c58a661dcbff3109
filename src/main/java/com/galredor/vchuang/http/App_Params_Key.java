package com.galredor.vchuang.http;

import java.util.Collections;
import java.util.List;

/**
 * 请求签名串：参数按名称（再按值）排序，拼成 name=value&...&key=APP_KEY，调用方再取 MD5
 */
public class App_Params_Key {
	/** 应用密钥，不在代码中 */
	public static final String APP_KEY = "YOUR_APP_KEY";

	@SuppressWarnings("unchecked")
	public static String getAuth(List<Parameter> params) {
		// Sorting changes the caller's own list. For example, [b=2, a=1] yields "a=1&b=2&key="
		// followed by APP_KEY.
		Collections.sort(params);
		StringBuilder sb = new StringBuilder();
		for (Parameter p : params) {
			sb.append(p.mName).append('=').append(p.mValue).append('&');
		}
		sb.append("key=").append(APP_KEY);
		return sb.toString();
	}
}
