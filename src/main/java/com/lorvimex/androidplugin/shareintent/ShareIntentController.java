package com.lorvimex.androidplugin.shareintent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Opens the system chooser to share an image file or a link.
 */
public class ShareIntentController {
	private Activity activity;

	public ShareIntentController(Activity activity) {
		this.activity = activity;
	}

	public void shareImage(String title, String text, String imgPath) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
		share.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(share, title));
	}

	/**
	 * The text and the url go in one message, separated by a space.
	 */
	public void shareURL(String title, String text, String url) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		activity.startActivity(Intent.createChooser(share, title));
	}
}
