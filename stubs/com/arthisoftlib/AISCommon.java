/*
 * Stand-in for the outside library com.arthisoftlib, which no package registry serves: a small
 * working replacement with only the members this app calls.
 */
package com.arthisoftlib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Screen size and the camera and gallery requests of one activity.
 */
public class AISCommon {

	Activity activity;

	public AISCommon(Activity activity) {
		this.activity = activity;
	}

	/** Width and height of the display in pixels. */
	public int[] getScreenSizeInPixels() {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	/** Starts the gallery pick; the picked Uri comes back to onActivityResult with requestCode. */
	public void getImageFromGallery(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	/** Starts the camera, which writes its photo to getContentUriForCamera(). */
	public void getImageFromCamera(int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getContentUriForCamera());
		activity.startActivityForResult(intent, requestCode);
	}

	/** The file in external storage that the camera writes to. */
	public Uri getContentUriForCamera() {
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
				"camera.jpg"));
	}
}
