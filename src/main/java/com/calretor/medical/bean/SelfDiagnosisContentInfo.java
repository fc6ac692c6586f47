/*
 * Pairs a question string with its list of answer items.
 */
package com.calretor.medical.bean;

import java.util.ArrayList;
import java.util.List;

public class SelfDiagnosisContentInfo {

	private String Question;
	private List<SelfDiagnosisAnswerInfo> Answers;

	public List<SelfDiagnosisAnswerInfo> getAnswers() {
		// If the list is null, whether never set or set to null, it is replaced by a new empty
		// list that is kept. Items added through the returned list therefore stay on this object.
		if (Answers == null) {
			Answers = new ArrayList<SelfDiagnosisAnswerInfo>();
		}
		return Answers;
	}

	public String getQuestion() {
		return Question;
	}

	public void setAnswers(List<SelfDiagnosisAnswerInfo> answers) {
		Answers = answers;
	}

	public void setQuestion(String question) {
		Question = question;
	}
}
