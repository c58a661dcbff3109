/*
 * Response holder for one post: data carries the author, text, counters and location, plus three
 * lists for photos, likes and comments, each item a nested class. All values are strings, so
 * counters and coordinates need parsing before use.
 */
package com.galredor.vchuang.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 单条数据Bean
 *
 */
public class LoadQzoneDataBean implements Serializable{
    public String errcode;       //错误代码
    /**
     * A single object here, whereas the list bean keeps an array of posts.
     */
    public data data;
    public String errmsg;
    public class data implements Serializable {
        public String nickname;            //用户昵称
        public String avatar;                //用户头像
        public String user_id;                    //用户ID
        public String created;                //创建时间
        public String file_num;            //照片数量
        public String location;                //地理位置
        public String lng;                    //经度
        public String lag;                    //纬度
        public String share_num;            //分享次数
        public String read_num;            //阅读次数
        public String comment_num;         //评论数
        /**
         * Counters such as praise_num are strings, e.g. "3", so they must be parsed before being
         * incremented after a local like.
         */
        public String praise_num;            //点赞数
        public String msg;                    //内容
        public String praise_status;         // 当前用户点赞状态
        /**
         * The three lists start empty, so a post without photos, likes or comments iterates zero
         * times instead of hitting null.
         */
        public List<files> files = new ArrayList<files>();
        public List<praise> praise = new ArrayList<praise>();
        public List<comment> comment = new ArrayList<comment>();
        /**
         * These classes are inner classes of data, so each item keeps a reference to its data,
         * which in turn references the outer bean; serializing one photo writes the whole post.
         */
        public class files implements Serializable {
            public String id;//    照片id
            public String created;                 //创建时间
            public String img_phone;                 //手机大图
            public String thumbnails_phone;        //手机缩略图
            public String zone_id;
        }
        /**点赞列表*/
        public class praise implements Serializable {
            public String id;                           //点赞记录id
            public String praise_user_id;                                   //点赞人ID
            public String praise_nickname;                               //点赞人昵称
        }
        /**评论列表*/
        public class comment implements Serializable {
            public String comment_nickname;                            //评论人昵称
            public String comment_target_nickname;           //被评论人昵称
            public String id;                                                       //评论记录id
            public String msg;                                    //评论内容
            public String created;                                    //评论时间
            public String head_ico;                        //评论人头像
            /**
             * Each comment record carries both the commenter's and the target's user IDs, so a
             * reply names both sides.
             */
            public String comment_target_user_id ;               //被评论人ID
            public String comment_user_id ;          //评论人ID
        }
    }

}
