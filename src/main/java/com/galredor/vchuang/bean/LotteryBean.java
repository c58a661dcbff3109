/*
 * Response holder for a list of lottery entries with description, image, amount and identifiers.
 */
package com.galredor.vchuang.bean;

import java.io.Serializable;
import java.util.List;

public class LotteryBean implements Serializable {
    public String errcode;     //     错误代码
    public String errmsg;     //     错误信息
    public List<LotteryData> data;

    public class LotteryData implements Serializable {
        public String desc;    //抽奖描述
        public String imgurl;      //图片
        public String money;          //金额
        /**
         * confirm is text, not a boolean, so its value must be compared as a string.
         */
        public String confirm;          // 是否需要再次确认
        public String lottery_id;       // 抽奖ID

        public String vip1num;       //抽奖次数
        public String lastpoin;       //剩余点数
    }
}
