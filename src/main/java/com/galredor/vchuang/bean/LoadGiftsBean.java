/*
 * Response holder for a list of gift items, each with name, description, price, image URL and
 * further string fields.
 */
package com.galredor.vchuang.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoadGiftsBean implements Serializable{
 public String errcode;
 public String errmsg;
 public List<data> data = new ArrayList<data>();
 public class data implements Serializable{
  public String name;  //商品名称
  public String desc;  //商品描述
  /**
   * The price arrives as text and must be parsed before any arithmetic.
   */
  public String price; //原始价格
  public String imgurl;  //商品图片
  public String point;
  public String rate;
  public String giftid; 
  public String limitlv;
 }
}
