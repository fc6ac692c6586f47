/*
 * Top-level self-diagnosis record holding four strings (Care, Des, Face, MemberName) and a list of
 * question contents, each with its own answers.
 */
package com.calretor.medical.bean;

import java.util.ArrayList;
import java.util.List;

public class SelfDiagnosisInfo {

	private String Care;
	private List<SelfDiagnosisContentInfo> Contents;
	private String Des;
	private String Face;
	private String MemberName;

	public String getCare() {
		return Care;
	}

	public List<SelfDiagnosisContentInfo> getContents() {
		// Creates and stores an empty list when none exists, so callers can add to the result
		// without a null check.
		if (Contents == null) {
			Contents = new ArrayList<SelfDiagnosisContentInfo>();
		}
		return Contents;
	}

	public String getDes() {
		return Des;
	}

	public String getFace() {
		return Face;
	}

	public String getMemberName() {
		return MemberName;
	}

	public void setCare(String care) {
		Care = care;
	}

	public void setContents(List<SelfDiagnosisContentInfo> contents) {
		Contents = contents;
	}

	public void setDes(String des) {
		Des = des;
	}

	public void setFace(String face) {
		Face = face;
	}

	public void setMemberName(String memberName) {
		MemberName = memberName;
	}
}
