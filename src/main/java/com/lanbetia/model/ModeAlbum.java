/*
 * Plain data holder for an album viewer: the photo list, the index of the photo to show first, and
 * the owner's nickname. Nothing here checks position against the size of the list.
 */
package com.lanbetia.model;

import java.util.LinkedList;

/** 相册浏览：照片列表、当前位置、昵称 */
public class ModeAlbum {
	private LinkedList<ModeAlbumPhoto> albums;
	private int position;
	private String nickname;

	public LinkedList<ModeAlbumPhoto> getAlbums() {
		return albums;
	}

	public void setAlbums(LinkedList<ModeAlbumPhoto> albums) {
		this.albums = albums;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
