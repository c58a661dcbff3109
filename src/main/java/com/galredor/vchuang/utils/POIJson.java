package com.galredor.vchuang.utils;

import com.galredor.vchuang.bean.POIEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析定位 SDK 的周边信息文本 {"p":[{"name","addr","dis","x","y","tel"}...]}
 */
public class POIJson {
	public List<POIEntity> list = new ArrayList<POIEntity>();

	private static class Data {
		List<POIEntity> p;
	}

	public void getData(String poiJson) {
		Data data = GsonTools.fromJson(poiJson, Data.class);
		if (data != null && data.p != null) {
			list.addAll(data.p);
		}
	}
}
