/*
 * Response holder with errcode and errmsg plus one AgentData of merchant display settings, all
 * kept as strings.
 */
package com.galredor.vchuang.bean;

import java.io.Serializable;

public class AgentInfo implements Serializable {

    public String errcode;
    public String errmsg;
    public AgentData data;

    /**
     * As a non-static inner class, each AgentData holds its enclosing AgentInfo, so serializing it
     * writes the outer object as well.
     */
    public class AgentData implements Serializable {
        public String id;             //商户ID
        public String brand_ico;        //商标图标
        public String wap_ico;          // wap图标
        public String dial_ico;         //拨号界面商标
        public String header_ico;		//头像图标
        public String callimg;          //呼叫动画
        public String bulletin;         //登录界面公告
        public String desc;             //广告设置
        public String shop_url;         //商城地址
        public String balance;          //用户余额
        public String appname;          //平台名称
        public String close_moneytime;      //关闭钱箱时间
    }
}
