/*
 * Response holder for a version check: data carries the download URL, message, forced flag and
 * version, all as strings.
 */
package com.galredor.vchuang.bean;

import java.io.Serializable;

public class UpdateBean implements Serializable{
	public String errcode;
	public Version data;
	public String errmsg;
	public class Version  implements Serializable{
		  public String url;
		  public String msg;
		  public String forced;
		  public String version;
	}
	
}
