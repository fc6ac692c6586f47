/*
 * Holds two int values, PicPress and PicSize, together with an UpToken string. It does no checking
 * and does nothing with these values itself.
 */
package com.calretor.medical.bean;

public class UpdateStateInfo {

	private int PicPress;
	private int PicSize;
	private String UpToken;

	public int getPicPress() {
		return PicPress;
	}

	public int getPicSize() {
		return PicSize;
	}

	public String getUpToken() {
		return UpToken;
	}

	public void setPicPress(int picPress) {
		PicPress = picPress;
	}

	public void setPicSize(int picSize) {
		PicSize = picSize;
	}

	public void setUpToken(String upToken) {
		UpToken = upToken;
	}

}
