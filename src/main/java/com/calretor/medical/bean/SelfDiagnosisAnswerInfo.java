/*
 * One selectable answer to a self-diagnosis question, with an item id and a checked flag that is
 * held as an int rather than a boolean.
 */
package com.calretor.medical.bean;

public class SelfDiagnosisAnswerInfo {

	private String Answer;
	private int ItemID;
	private int IsChecked;

	public String getAnswer() {
		return Answer;
	}

	public int getIsChecked() {
		return IsChecked;
	}

	public int getItemID() {
		return ItemID;
	}

	public void setAnswer(String answer) {
		Answer = answer;
	}

	public void setIsChecked(int isChecked) {
		IsChecked = isChecked;
	}

	public void setItemID(int itemID) {
		ItemID = itemID;
	}
}
