/*
 * Response holder for a list of chat-profile records (data) plus errcode and errmsg.
 */
package com.galredor.vchuang.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HxImInFo implements Serializable
{
    public String errcode;      //错误代码
    public String errmsg;       //错误消息
    public List<data> data = new ArrayList<data>();

    /**
     * Each data item is a non-static inner class, so it keeps a reference to its HxImInFo and
     * serializes that along with itself.
     */
    public class data implements Serializable
    {
        public String hx_id;             //环信id
        public String imid;              //聊天id
        public String name;
        public String head_ico;          //头像
        public String sex;               //性别
        public String age;               //年龄
        public String birthday;          //生日
        public String constellation;     //星座
        public String address;           //地址
        public String sign;              //签名
        public String acctname;
    }
}
