/*
 * Groups up to three search items together with a uid and an index.
 */
package com.lanbetia.model;

public class ModeSearchItemGroup {

	private ModeSearchItem[] threes;

	private String uid;
	private int index;

	public ModeSearchItemGroup() {
		super();
		// Starts with a three-slot array whose slots are all null; setThrees may later replace it
		// with an array of any length.
		setThrees(new ModeSearchItem[3]);
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public ModeSearchItem[] getThrees() {
		return threes;
	}

	public void setThrees(ModeSearchItem[] threes) {
		this.threes = threes;
	}

}
