/*
 * Stand-in for the outside library com.aispermission, which no package registry serves: a small
 * working replacement with only the members this app calls.
 */
package com.aispermission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Runtime permissions by request code. Code 24 stands for storage (read and write) and camera.
 */
public class PermissionUtils {

	public interface OnRequestedPermissionListener {
		void onPermissionResult(int responsePermission, boolean isPermissionGranted);
	}

	static final Map<Integer, OnRequestedPermissionListener> waiting = new HashMap<Integer, OnRequestedPermissionListener>();

	static String[] permissions(int code) {
		if (code == 24) {
			return new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA };
		}
		return new String[0];
	}

	public static boolean checkPermission(int code, Activity activity) {
		for (String permission : permissions(code)) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** Answers at once when already granted, else asks the user and answers with the result. */
	public static void requestPermission(Activity activity, int code,
			OnRequestedPermissionListener listener) {
		if (checkPermission(code, activity)) {
			listener.onPermissionResult(code, true);
		} else {
			waiting.put(code, listener);
			activity.requestPermissions(permissions(code), code);
		}
	}

	/** Called by ArthisoftActivity with the user's answer. */
	public static void onRequestPermissionsResult(int code, int[] grantResults) {
		OnRequestedPermissionListener listener = waiting.remove(code);
		if (listener != null) {
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				granted &= result == PackageManager.PERMISSION_GRANTED;
			}
			listener.onPermissionResult(code, granted);
		}
	}
}
