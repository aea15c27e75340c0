/*
 * Downloads files over HttpURLConnection on a fixed thread pool and reports back on the main
 * thread. init must run once with a config before any addDownloadTask, because it creates the
 * config reference, the pool and the handler. Each added task gets an id and a path in the save
 * directory. A worker then streams the response into that file, posts one progress event per
 * buffer read, and ends with exactly one finish or fail event.
 */
package com.app.download.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.app.download.DownloadListener;
import com.app.download.DownloadTask;

/**
 * 下载器：任务在线程池（最多 config 的线程数）里下载到保存目录，回调都发到主线程。
 */
public class DownloadManager {
	private static DownloadManager instance;
	private DownloadConfig config;
	private ExecutorService pool;
	private Handler handler;

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void init(DownloadConfig config) {
		this.config = config;
		// The pool size caps how many downloads run at once; extra tasks wait in the executor's
		// queue until a thread frees up.
		pool = Executors.newFixedThreadPool(config.getMaxDownloadThread());
		// Bound to the main looper so listeners may update the UI directly.
		handler = new Handler(Looper.getMainLooper());
	}

	/** 分配 id 和保存路径（保存目录 + 地址的最后一段）后加入下载队列 */
	public void addDownloadTask(final DownloadTask task, final DownloadListener listener) {
		task.setId(config.getDownloadTaskIDCreator().createId());
		// Example: a URL whose path ends in "app.apk" with save path "/sdcard/dl" is saved as
		// "/sdcard/dl/app.apk". Two URLs with the same last segment therefore map to the same
		// file.
		task.setFilePath(config.getDownloadSavePath() + File.separator + Uri.parse(task.getUrl()).getLastPathSegment());
		pool.execute(new Runnable() {
			@Override
			public void run() {
				download(task, listener);
			}
		});
	}

	private void download(final DownloadTask task, final DownloadListener listener) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
			InputStream in = conn.getInputStream();
			// getContentLength gives -1 when the server sends no length, and that value is passed
			// through to listeners as total.
			final long total = conn.getContentLength();
			final File file = new File(task.getFilePath());
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long downloaded = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				downloaded += len;
				// The running count is copied into a final local because the posted Runnable runs
				// later, after downloaded has moved on.
				final long done = downloaded;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onDownloadProgress(task, done, total);
					}
				});
			}
			out.close();
			in.close();
			conn.disconnect();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onDownloadFinish(task, file);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onDownloadFail(task);
				}
			});
		}
	}
}
