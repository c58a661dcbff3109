package com.galredor.vchuang.bean;

/**
 * 周边信息（字段同 POIBean.POI：name, addr, dis, x, y, tel）
 */
public class POIEntity extends POIBean.POI {

	public String getName() {
		return name;
	}

	/** 距离（米），无法解析时为 0 */
	public double getDistance() {
		try {
			return Double.parseDouble(dis);
		} catch (Exception e) {
			return 0;
		}
	}
}
