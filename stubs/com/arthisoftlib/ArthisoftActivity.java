/*
 * Stand-in for the outside library com.arthisoftlib, which no package registry serves: a small
 * working replacement with only the members this app calls.
 */
package com.arthisoftlib;

import android.app.Activity;

import com.aispermission.PermissionUtils;

/**
 * Base Activity of the app's screens. It hands runtime permission answers on to PermissionUtils.
 */
public class ArthisoftActivity extends Activity {

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtils.onRequestPermissionsResult(requestCode, grantResults);
	}
}
