/*
 * One sickness in a result, with its name and number and the answered questions linked to it.
 */
package com.calretor.medical.bean;

import java.util.ArrayList;
import java.util.List;

public class SelfDiagnosisSicknessInfo {

	private List<SelfDiagnosisResultContentInfo> Contents;
	private String Sickness;
	private int SicknessID;

	public List<SelfDiagnosisResultContentInfo> getContents() {
		// Never returns null, and it returns the stored list itself, so changes made through it
		// change this object.
		if (Contents == null) {
			Contents = new ArrayList<SelfDiagnosisResultContentInfo>();
		}
		return Contents;
	}

	public String getSickness() {
		return Sickness;
	}

	public int getSicknessID() {
		return SicknessID;
	}

	public void setContents(List<SelfDiagnosisResultContentInfo> contents) {
		Contents = contents;
	}

	public void setSickness(String sickness) {
		Sickness = sickness;
	}

	public void setSicknessID(int sicknessID) {
		SicknessID = sicknessID;
	}

}
