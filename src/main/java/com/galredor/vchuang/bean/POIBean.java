/*
 * Holds one static list of places that all code in the process shares; it is null until assigned.
 */
package com.galredor.vchuang.bean;

import java.util.ArrayList;

public class POIBean {
    public static ArrayList<POI> p;
    public static class POI {
        public String x;//经度
        public String y;//纬度
        public String name;//商家名字
        public String addr;//地址
        public String tel;//电话
        public String dis;//距离
    }
}
