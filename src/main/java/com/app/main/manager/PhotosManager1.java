/*
 * Process-wide singleton created on the first getInstance call, which is synchronized so that
 * concurrent first callers receive the same instance; LOG_TAG takes the runtime class's simple
 * name.
 */
package com.app.main.manager;

import com.android.volley.toolbox.ImageLoader;
import com.app.MainApplication;
import com.lanbetia.model.ModeWelcomePkUser;

import java.util.LinkedList;

public class PhotosManager1 {


	private LinkedList<ModeWelcomePkUser> welcomePkList;
	private ImageLoader imageLoader;
	MainApplication app;
	private static PhotosManager1 instance = null;

	public static synchronized PhotosManager1 getInstance() {
		if (instance == null) {

			instance = new PhotosManager1();
		}
		return instance;
	}


	private final String LOG_TAG = this.getClass().getSimpleName();

}
