/*
 * A picture string with the symptoms listed under it. getSymptoms creates and keeps an empty list
 * when none is set, so it never returns null.
 */
package com.calretor.medical.bean;

import java.util.ArrayList;
import java.util.List;

public class SymptomContentInfo {

	private String Pic;
	private List<SymptomInfo> Symptoms;

	public String getPic() {
		return Pic;
	}

	public List<SymptomInfo> getSymptoms() {
		if (Symptoms == null) {
			Symptoms = new ArrayList<SymptomInfo>();
		}
		return Symptoms;
	}

	public void setPic(String pic) {
		Pic = pic;
	}

	public void setSymptoms(List<SymptomInfo> symptoms) {
		Symptoms = symptoms;
	}

}
