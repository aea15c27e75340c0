/*
 * Callback that receives the single ModeUploadResult produced by a CameraManager upload, whether
 * it succeeded or not.
 */
package com.app.camera;

import com.lanbetia.model.ModeUploadResult;

/**
 * 上传完成回调（主线程）；失败时 result 的 error 为 -1。
 */
public interface OnUploadComplete {
	void onComplete(ModeUploadResult result);
}
