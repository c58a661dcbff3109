/*
 * Response holder for a list of FriendsInfo profile records, with errcode and errmsg; every field
 * is a string.
 */
package com.galredor.vchuang.bean;

import java.io.Serializable;
import java.util.List;

public class FriendsOnLineBean implements Serializable{
    public String errcode;
    public String errmsg;
    /**
     * No initializer, so data stays null until assigned; check it before iterating.
     */
    public List<FriendsInfo> data;
    public class FriendsInfo implements Serializable{
        public String sex;               //性别
        public String age;               //年龄
        public String constellation;     //星座
        public String address;           //地址
        public String sign;              //签名
        public String hx_id;             //环信ID
        public String head_ico;          //头像
        public String imid;  //聊天ID
        public String name;
        public String acctname;
    }
}
