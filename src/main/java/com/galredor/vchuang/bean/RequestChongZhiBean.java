/*
 * Response holder with errcode, errmsg and extcode, all strings, under a fixed serialVersionUID.
 */
package com.galredor.vchuang.bean;

import java.io.Serializable;

public class RequestChongZhiBean implements Serializable
{
	private static final long serialVersionUID = -8792582803477300999L;
	    public String errcode;
	    public String errmsg;
	    public String extcode;    //审核码
	
	
	
}
