package com.lorvimex.androidplugin.camera;

/**
 * Implemented on the game's side. CaptureImageComplete receives the photo's absolute path.
 */
public interface ICameraCallback {
	public void CaptureImageComplete(String path);

	public void CaptureImageCancel();

	public void CaptureImageFail();
}
