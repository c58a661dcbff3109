/*
 * Response holder pairing errcode and errmsg with a data object that carries the type and setp
 * strings.
 */
package com.galredor.vchuang.bean;

public class LoginStep1Code2 {
    private static final long serialVersionUID = 1L;
    public String errcode;
    public String errmsg;
    public data data;

public class data {
	
	public String type;
	public String setp;

 }
}
