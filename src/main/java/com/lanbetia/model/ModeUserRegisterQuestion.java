/*
 * Pairs a question's text with its id, both kept as strings behind plain accessors.
 */
package com.lanbetia.model;

/** 注册后的问题 */
public class ModeUserRegisterQuestion {
	private String id;
	private String question;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}
}
