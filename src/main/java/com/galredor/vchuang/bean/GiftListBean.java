/*
 * Response holder listing users together with a gift count, plus errcode and errmsg.
 */
package com.galredor.vchuang.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GiftListBean implements Serializable
{
    public String errcode;
    public String errmsg;
    public List<data> data = new ArrayList<data>();

    public class data implements Serializable
    {
        public String name;       //昵称
        public String imid;      //聊天ID
        public String head_ico;          //头像
        public String sign;              //签名
        /**
         * The count is a string; parse it, e.g. with Integer.parseInt, before adding or comparing,
         * and expect NumberFormatException on non-numeric text.
         */
        public String num;             //礼物数量
        public String hx_id;              //环信ID
        public String sex;                //性别
        public String username;
        public String age;               //年龄
        public String constellation;     //星座
    }
}
