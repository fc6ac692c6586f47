/*
 * A single symptom: its text and its numeric id, held with plain getters and setters.
 */
package com.calretor.medical.bean;

public class SymptomInfo {

	private String Symptom;
	private int SymptomID;

	public String getSymptom() {
		return Symptom;
	}

	public int getSymptomID() {
		return SymptomID;
	}

	public void setSymptom(String symptom) {
		Symptom = symptom;
	}

	public void setSymptomID(int symptomID) {
		SymptomID = symptomID;
	}

}
