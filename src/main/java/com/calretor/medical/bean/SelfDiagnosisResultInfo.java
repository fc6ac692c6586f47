/*
 * Result of a self-diagnosis. It carries the same four strings as SelfDiagnosisInfo, but holds a
 * list of sickness entries in place of question contents, and each sickness in turn lists its
 * answered questions.
 */
package com.calretor.medical.bean;

import java.util.ArrayList;
import java.util.List;

public class SelfDiagnosisResultInfo {

	private String Care;
	private String Des;
	private String Face;
	private String MemberName;
	private List<SelfDiagnosisSicknessInfo> Sicknesses;

	public String getCare() {
		return Care;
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

	public List<SelfDiagnosisSicknessInfo> getSicknesses() {
		// Follows the same lazy rule as the other lists: a null list becomes a stored empty list,
		// so this getter never returns null.
		if (Sicknesses == null) {
			Sicknesses = new ArrayList<SelfDiagnosisSicknessInfo>();
		}
		return Sicknesses;
	}

	public void setCare(String care) {
		Care = care;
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

	public void setSicknesses(List<SelfDiagnosisSicknessInfo> sicknesses) {
		Sicknesses = sicknesses;
	}

}
