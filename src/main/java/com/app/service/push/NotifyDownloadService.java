/*
 * Started service that downloads the URL given in the "path" extra through DownloadManager and can
 * open the system installer on the finished file. Each start queues its own task and later calls
 * stopSelf with its own start id. stopSelf(startId) only stops the service when no later start has
 * arrived, so an earlier download finishing does not cut off a newer one. START_NOT_STICKY tells
 * the system not to recreate the service after it is killed.
 */
package com.app.service.push;

import java.io.File;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.app.constants.Constants;
import com.app.download.DownloadListener;
import com.app.download.DownloadTask;
import com.app.download.SourceProvicer;
import com.app.download.util.DownloadManager;

/**
 * 后台下载 extra "path" 给出的地址；开始时 Constants.ISAUTOINSTALL 为真则下载完交给安装程序。
 */
public class NotifyDownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		String path = intent.getStringExtra("path");
		// 这次下载是否安装，在开始时取定；之后的下载仍默认安装
		final boolean autoInstall = Constants.ISAUTOINSTALL;
		// Reset right away, so turning the flag off only skips installing the one download that
		// was started while it was off.
		Constants.ISAUTOINSTALL = true;
		DownloadManager.getInstance().addDownloadTask(SourceProvicer.getSimpleTask(path), new DownloadListener() {
			@Override
			public void onDownloadProgress(DownloadTask task, long downloaded, long total) {
			}

			@Override
			public void onDownloadFinish(DownloadTask task, File file) {
				// 自动安装
				if (autoInstall) {
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					// NEW_TASK is required because the activity is started from a Service context
					// instead of an Activity.
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
				}
				stopSelf(startId);
			}

			@Override
			public void onDownloadFail(DownloadTask task) {
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}
}
