/*
 * Plain holder for the status, description and ten extra strings a server response fills in; no
 * logic, just public fields read and written directly.
 */
package com.calretor.medical.bean.base;

/**
 * Unset values stay -999 for the code and empty strings for the rest, so a field the response
 * never sets reads as "" rather than null.
 */
public class CxrRequestBaseInfo {
	
	/**
	 * 服务器返回结果状态码
	 */
	public int resultCode = -999;
	/**
	 * Des: 服务器返回描述
	 */
	public String resultDes = "";
	/**
	 * 额外服务器返回扩展参数1
	 */
	public String resultExtra = "";
	/**
	 * 额外服务器返回扩展参数2
	 */
	public String resultExtra2 = "";
	/**
	 * 额外服务器返回扩展参数3
	 */
	public String resultExtra3 = "";
	/**
	 * 额外服务器返回扩展参数4
	 */
	public String resultExtra4 = "";
	/**
	 * 额外服务器返回扩展参数5
	 */
	public String resultExtra5 = "";
	/**
	 * 额外服务器返回扩展参数6
	 */
	public String resultExtra6 = "";
	/**
	 * 额外服务器返回扩展参数7
	 */
	public String resultExtra7 = "";
	/**
	 * 额外服务器返回扩展参数8
	 */
	public String resultExtra8 = "";
	/**
	 * 额外服务器返回扩展参数9
	 */
	public String resultExtra9 = "";
	/**
	 * 额外服务器返回扩展参数10
	 */
	public String resultExtra10 = "";
	
}
