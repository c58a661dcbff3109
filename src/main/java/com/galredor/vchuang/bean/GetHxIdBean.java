/*
 * Response holder listing user profile records of type data alongside errcode and errmsg.
 */
package com.galredor.vchuang.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetHxIdBean implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = -8792582803477300999L;
    public String errcode;
    public String errmsg;
    /**
     * Starts as an empty list, so iterating before any data is assigned yields zero items instead
     * of throwing.
     */
    public List<data> data = new ArrayList<data>();
	public class data implements Serializable
	{
		private static final long serialVersionUID = 2181099855468671721L;
        public String name;       //昵称
        public String hx_id;      //用户名
        public String imid;
        public String head_ico;    //头像
        public String sex;        //性别
        public String age;        //年龄
        public String constellation;    //星座
        public String sign;         //签名
        public String address;      //地址
        public String birthday;     //生日
        public String acctname;
    }
}
