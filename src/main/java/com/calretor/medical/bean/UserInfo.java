/*
 * Account record holding a user id, a phone, an int Safe value, an action id, a UserSecret string
 * and a list of MemberInfo entries, all with plain accessors.
 */
package com.calretor.medical.bean;

import java.util.List;

public class UserInfo {

	private int ActionId;
	private List<MemberInfo> Members;
	private String Phone;
	private int Safe;
	private int UserID;
	private String UserSecret;

	public int getActionId() {
		return ActionId;
	}

	/**
	 * There is no lazy creation here: it returns exactly what was set, or null if nothing was.
	 */
	public List<MemberInfo> getMembers() {
		return Members;
	}

	public String getPhone() {
		return Phone;
	}

	public int getSafe() {
		return Safe;
	}

	public int getUserID() {
		return UserID;
	}

	public String getUserSecret() {
		return UserSecret;
	}

	public void setActionId(int actionId) {
		ActionId = actionId;
	}

	public void setMembers(List<MemberInfo> members) {
		Members = members;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public void setSafe(int safe) {
		Safe = safe;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public void setUserSecret(String userSecret) {
		UserSecret = userSecret;
	}
}
