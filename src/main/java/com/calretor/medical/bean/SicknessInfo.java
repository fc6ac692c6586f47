/*
 * A node in a sickness tree. It holds a class id and name, a sickness id and name, a Spy string,
 * and a list of child nodes of the same type, so nesting can go to any depth.
 */
package com.calretor.medical.bean;

import java.util.List;

public class SicknessInfo {

	private List<SicknessInfo> ChildList;
	private int ClassID;
	private String ClassName;
	private String Sickness;
	private int SicknessID;
	private String Spy;

	/**
	 * Unlike the list getters in the other classes here, this one has no lazy creation and returns
	 * null until a list is set, so callers must check for null.
	 */
	public List<SicknessInfo> getChildList() {
		return ChildList;
	}

	public int getClassID() {
		return ClassID;
	}

	public String getClassName() {
		return ClassName;
	}

	public String getSickness() {
		return Sickness;
	}

	public int getSicknessID() {
		return SicknessID;
	}

	public String getSpy() {
		return Spy;
	}

	public void setChildList(List<SicknessInfo> childList) {
		ChildList = childList;
	}

	public void setClassID(int classID) {
		ClassID = classID;
	}

	public void setClassName(String className) {
		ClassName = className;
	}

	public void setSickness(String sickness) {
		Sickness = sickness;
	}

	public void setSicknessID(int sicknessID) {
		SicknessID = sicknessID;
	}

	public void setSpy(String spy) {
		Spy = spy;
	}

}
