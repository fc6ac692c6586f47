/*
 * One answered question in a result: the question text, the chosen answer text and a checked flag
 * stored as an int. Unlike SelfDiagnosisAnswerInfo, it carries no item id.
 */
package com.calretor.medical.bean;

public class SelfDiagnosisResultContentInfo {

	private String Answer;
	private int IsChecked;
	private String Question;

	public String getAnswer() {
		return Answer;
	}

	public int getIsChecked() {
		return IsChecked;
	}

	public String getQuestion() {
		return Question;
	}

	public void setAnswer(String answer) {
		Answer = answer;
	}

	public void setIsChecked(int isChecked) {
		IsChecked = isChecked;
	}

	public void setQuestion(String question) {
		Question = question;
	}

}
