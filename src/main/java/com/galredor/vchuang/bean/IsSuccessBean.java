/*
 * Minimal response holder carrying only errcode and errmsg, for replies with no payload.
 */
package com.galredor.vchuang.bean;

import java.io.Serializable;

public class IsSuccessBean implements Serializable {
	 public String errcode;
	 public String errmsg;

}
