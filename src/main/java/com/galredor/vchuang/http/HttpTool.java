/*
 * Turns a string map into Parameter pairs, in the map's key iteration order, and asks
 * App_Params_Key.getAuth for a signature. If getAuth throws, it prints the trace and returns null.
 */
package com.galredor.vchuang.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpTool {

	public static String caculateSign(Map<String, String> ps) {
		List<Parameter> pl = new ArrayList<Parameter>();
		Set<String> s = ps.keySet();
		Iterator<String> i = s.iterator();
		while (i.hasNext()) {
			String key = i.next();
			pl.add(new Parameter(key, ps.get(key)));
		}
		String sign = null;
		try {
			sign = App_Params_Key.getAuth(pl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}
}
