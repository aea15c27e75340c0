/*
 * Data holder for one album photo: an id plus two image address strings, small and big, with plain
 * getters and setters.
 */
package com.lanbetia.model;

public class ModeAlbumPhoto {
	private String id;
	private String small;
	private String big;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSmall() {
		return small;
	}

	public void setSmall(String small) {
		this.small = small;
	}

	public String getBig() {
		return big;
	}

	public void setBig(String big) {
		this.big = big;
	}
}
