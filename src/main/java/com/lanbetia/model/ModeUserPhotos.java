/*
 * Response holder for a list of photo URL entries that starts out empty.
 */
package com.lanbetia.model;

import java.util.LinkedList;

public class ModeUserPhotos  extends ModeError{
	private LinkedList<ModeUserPhotosUrl> urls = new LinkedList<ModeUserPhotosUrl>();

	public ModeUserPhotos() {
		super();
		// The field initializer has already set urls, so this only triggers if getUrls is
		// overridden to return null.
		if(getUrls() == null){
			setUrls(new LinkedList<ModeUserPhotosUrl>());
		}
	}

	public LinkedList<ModeUserPhotosUrl> getUrls() {
		return urls;
	}

	public void setUrls(LinkedList<ModeUserPhotosUrl> urls) {
		this.urls = urls;
	}
}
