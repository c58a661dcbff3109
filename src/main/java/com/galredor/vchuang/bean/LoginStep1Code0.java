/*
 * Response holder for a successful first login step: data bundles the account balance and points,
 * the chat profile (iminfo), app display settings (app), VIP texts, SIP host and port, and banner
 * lists. Every scalar is a string, so numeric values need parsing.
 */
package com.galredor.vchuang.bean;

import java.io.Serializable;
import java.util.List;

public class LoginStep1Code0 implements Serializable{
	public String errcode;
	public String errmsg;
	public data data;
	
	public class data implements Serializable{
		public String balance;               //余额
		public String point;					//用户点
		public String platform;					//自定义平台名称
		public iminfo iminfo;
		public app app;
		public String rewardBalance;
		public String service_num;       //客服电话
		/**
		 * clientapp has no fields, so its items carry nothing beyond their count.
		 */
		public List<clientapp> clientapp;
		public String rate1;
		public String rate2;
		public String vip1NeedMoney;
		public String vip2NeedMoney;
		public String offerwall_tip;	 //试玩拨打提示
		/**
		 * Host and port are separate strings; sipport must be parsed to an int before use as a
		 * number.
		 */
		public String siphost;
		public String sipport;
		public String expdate;         //到期时间
		public String vip1;            //VIP 奖励描述，或联系方式
		public String vip2;
		public String vip3;
		public String vip4;
		public String vip5;
		public List<dialBanner> dial_banner;
		public List<banner> banner;
		/**
		 * mainpic reuses the dialBanner shape, so dial_banner and mainpic items both hold only url
		 * and ico.
		 */
		public List<dialBanner> mainpic;
    public String authMobile;
	}
	
	public class app implements Serializable{
		public String hotcall;                   //热拨界面控制
		public String bulletin;                  //登录界面公告内容
		public String recommend_msg;        //会员分享文字
		public String reLauncher_ico;          //欢迎界面图标
		public String reLauncher_url;          //欢迎界面url
		public String client_find_tip;         //发现界面提示语
		public String client_shop_tip;          //商城界面提示语
		public String client_pay_url;          //支付URL
		public String client_shop_url;           //商城URL
		public String hotcall_tip;                //热拨界面提示语
		public String shelterimg;                 //呼叫中界面盖板图片
		public String callback_tones;             //回拨中界面TONES
		public String client_pay_ico;             //支付图标
		public String appname;          //平台名称
		public String callimg;          //呼叫动画
		public String shop_url;         //商城地址
		public String shownum_mode;     //显示号码方式
	}

   /**
    * banner and dialBanner hold the same two fields but are distinct types, so a list of one
    * cannot be passed where the other is expected.
    */
   public class banner implements Serializable{
	   public String ico;
	   public String url;
   }
	
	public class clientapp implements Serializable{
		
	}
	
	public class dialBanner implements Serializable{
		public String url;
		public String ico;
	}
	/**
	 * Unlike the other profile beans, iminfo also holds hx_pass.
	 */
	public class iminfo implements Serializable{
		public String sex;          //性别
		public String age;          //年龄
		public String birthday;      //生日
		public String constellation; //星座
		public String address;      //地址
		public String sign;         //签名
		public String imid;         //消息ID
		public String name;            //用户名
		public String hx_id;           //环信ID
		public String head_ico;        //头像
		public String hx_pass;        //环信密码
		public String acctname;        //环信 昵称
	}
}
