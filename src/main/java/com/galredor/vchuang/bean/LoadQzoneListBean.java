/*
 * Response holder for a list of posts, each a data item with author, text, counters, location and
 * its own list of photo records.
 */
package com.galredor.vchuang.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 空间列表
 *
 */
public class LoadQzoneListBean implements Serializable{
	
	/**
	 * A fixed version ID keeps serialized instances readable after recompiling while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	 public String errcode;
	 public String errmsg;
	 public List<data> data = new ArrayList<data>();
	 public class data implements Serializable {
      public String id; //动态id
		 public String user_id;            //用户ID
		 public String nickname;            //用户昵称
		 public String avatar;                //用户头像
		 public String created;            //创建时间
		 public String files_num;            //照片数量
		 public String location;            //地理位置
		 public String lng;                //经度
		 public String lag;                //纬度
		 public String share_num;        //分享次数
		 public String read_num;        //阅读次数
		 public String comment_num;         //评论数
		 public String praise_num;        //点赞数
		 public String msg;                //内容
		 public String praise_status;     // 当前用户点赞状态
		 public List<files> files = new ArrayList<files>();
	 }
	 /**
	  * Declared on the outer bean rather than inside data, so each files item refers to the
	  * LoadQzoneListBean and not to the post that lists it.
	  */
	 public class files implements Serializable{
		 public String id; //    照片id；
		 public String zone_id; //空间id；
		 public String created;             //创建时间；
		 public String img_phone;             //手机大图；
		 public String thumbnails_phone;    //手机缩略图；
	 }
}
