/*
 * Groups symptom content blocks under the same Des, Face and MemberName strings used by the
 * self-diagnosis classes. Each block holds a picture string and its list of symptoms.
 */
package com.calretor.medical.bean;

import java.util.ArrayList;
import java.util.List;

public class SymptomClassInfo {

	private List<SymptomContentInfo> Contents;
	private String Des;
	private String Face;
	private String MemberName;

	public List<SymptomContentInfo> getContents() {
		// A null list is swapped for a stored empty one, so this getter never returns null.
		if (Contents == null) {
			Contents = new ArrayList<SymptomContentInfo>();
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

	public void setContents(List<SymptomContentInfo> contents) {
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
