/*
 * Describes an app release: download address, version name and number, an int phone type and a
 * string array of Expression entries.
 */
package com.calretor.medical.bean;

public class VersionInfo {

	private String DownUrl;
	private String[] Expression;
	private int PhoneType;
	private String VersionName;
	private int VersionNum;

	public String getDownUrl() {
		return DownUrl;
	}

	/**
	 * Returns the stored array itself, not a copy, so writing to its elements changes this object.
	 * It returns null until an array is set.
	 */
	public String[] getExpression() {
		return Expression;
	}

	public int getPhoneType() {
		return PhoneType;
	}

	public String getVersionName() {
		return VersionName;
	}

	public int getVersionNum() {
		return VersionNum;
	}

	public void setDownUrl(String downUrl) {
		DownUrl = downUrl;
	}

	public void setExpression(String[] expression) {
		Expression = expression;
	}

	public void setPhoneType(int phoneType) {
		PhoneType = phoneType;
	}

	public void setVersionName(String versionName) {
		VersionName = versionName;
	}

	public void setVersionNum(int versionNum) {
		VersionNum = versionNum;
	}

}
