/*
 * Central access to the Universal Image Loader singleton, with one lazily built set of default
 * display options. ImageLoader must be initialized with a configuration before displayImage is
 * used, because getInstance alone does not configure it.
 */
package com.app.main.manager;

import android.widget.ImageView;

import com.lanbetia.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载：共用 Universal Image Loader 与默认的显示选项
 */
public class PhotosManager {

	private static PhotosManager instance = null;
	private DisplayImageOptions options;

	public static synchronized PhotosManager getInstance() {
		if (instance == null) {
			instance = new PhotosManager();
		}
		return instance;
	}

	public ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	// 加载中、空地址、失败时的占位图，缓存到内存与磁盘
	public DisplayImageOptions getOptions() {
		// Built on first use and reused afterwards, so every two-argument displayImage call shares
		// the same placeholders and the same memory and disk caching.
		if (options == null) {
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisk(true).build();
		}
		return options;
	}

	public void displayImage(String uri, ImageView imageView) {
		getImageLoader().displayImage(uri, imageView, getOptions());
	}

	/**
	 * The caller's options are used as given and the defaults from getOptions are not merged in.
	 */
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
		getImageLoader().displayImage(uri, imageView, options, listener);
	}
}
