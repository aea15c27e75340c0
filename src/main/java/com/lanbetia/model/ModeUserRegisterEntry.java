/*
 * Response holder with public uid, sid, password and login name fields and a question list that
 * starts empty.
 */
package com.lanbetia.model;

import java.util.LinkedList;

public class ModeUserRegisterEntry  extends ModeError{
	public String uid;
	public String sid;
	public String password;
	public String login_name;
	/**
	 * Public and initialized, so code may read or assign it directly, bypassing the accessors.
	 */
	public LinkedList<ModeUserRegisterQuestion> questions = new LinkedList<ModeUserRegisterQuestion>();
	public LinkedList<ModeUserRegisterQuestion> getQuestions() {
		return questions;
	}

	public void setQuestions(LinkedList<ModeUserRegisterQuestion> questions) {
		this.questions = questions;
	}

}
