package com.lorvimex.androidplugin.camera;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Hands one file to the media scanner: scans it once connected and disconnects when the scan is
 * done.
 */
public class MyMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {
	private final File file;
	private final String mimeType;
	private final MediaScannerConnection connection;

	public MyMediaScannerConnectionClient(Context context, File file, String mimeType) {
		this.file = file;
		this.mimeType = mimeType;
		connection = new MediaScannerConnection(context, this);
		connection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		connection.scanFile(file.getAbsolutePath(), mimeType);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		connection.disconnect();
	}
}
