/*
 * Holds process-wide ad and feature flags as public mutable statics, plus small helpers for file
 * text, test-device detection, ad error text and opening URLs. isAisStoreInstalled and
 * getTestDeviceId both look up a store package and then ask isTestModeEnabled, which reads a
 * boolean from external storage on API levels below 23 and otherwise reports true.
 */
package com.obnerix.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Locale;

public class CommanUtils {

	/**
	 * 40000 milliseconds is 40 seconds.
	 */
	public static int INTERSTITIAL_INTERVAL_IN_MILLISECONDS = 40000;
	public static boolean enableTimerInterstitialAd = false;
	public static int INTERSTITIAL_INTERVAL_IN_NUMBER_OF_CLICKS = 5;
	public static boolean enableCountOnClickInterstitialAd = false;
	public static boolean enableInterstitial = true;
	public static boolean isDesignedForFamily = false;
	public static boolean enableAdmob = true;
	public static boolean enableAisPromotion = true;
	public static boolean enableScaling = true;
	public static boolean enableInApp = false;
	public static boolean enableAdColony = false;
	public static boolean enableLocalNotification = false;
	public static boolean enableAisTesting = false;

	/**
	 * True only when the package lookup succeeds and test mode is on; any exception, such as the
	 * package being absent, gives false.
	 */
	public static final boolean isAisStoreInstalled(Context context) {
		boolean packageFound = false;
		try {
			// Throws if the store package is not installed
			context.getPackageManager()
					.getApplicationInfo("com.obnerix.obnerixStore", 0);
			if (isTestModeEnabled(context))
				packageFound = true;
		} catch (Exception e) {
			packageFound = false;
		}
		return packageFound;
	}

	/**
	 * Joins lines without their terminators, so "a\nb" returns "ab"; an IOException is swallowed
	 * and the text read so far, possibly empty, is returned.
	 */
	public static String readDataFromFile(File file) {
		String buffer = "";
		BufferedReader inStream = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			inStream = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
			String mLine = inStream.readLine();
			while (mLine != null) {
				buffer += mLine;
				mLine = inStream.readLine();
			}
		} catch (IOException e) {
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
				}
			}
		}
		return buffer;
	}

	/**
	 * Overwrites the file with the string's bytes in the platform default charset; write failures
	 * are ignored.
	 */
	public static void storeDataToFile(File file, String data) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data.getBytes());
		} catch (IOException e) {

		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Starts as true; only before API 23 and only if the file exists does its trimmed content
	 * decide, and parseBoolean gives false for anything but "true" in any case.
	 */
	private static boolean isTestModeEnabled(Context context) {
		boolean isEnable = true;
		if (android.os.Build.VERSION.SDK_INT < 23) {
			File directory = Environment.getExternalStorageDirectory();
			String filePath = "";
			File file = new File(directory, filePath + ".txt");
			if (file.exists()) {
				String temp = readDataFromFile(file);
				if (temp != null) {
					try {
						isEnable = Boolean.parseBoolean(temp.trim());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return isEnable;
	}

	public static final String getTestDeviceId(Context context) {
		String android_id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		String deviceId = "";
		try {
			// Throws if the store package is not installed
			context.getPackageManager()
					.getApplicationInfo("com.obnerix.obnerixStore", 0);
			boolean isEnable = isTestModeEnabled(context);
			if (isEnable) {
				// Returns the MD5 of ANDROID_ID as 32 uppercase hex digits; the empty string comes
				// back when the package is missing, test mode is off or anything throws.
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.update(android_id.getBytes());
				byte messageDigest[] = digest.digest();
				StringBuffer hexString = new StringBuffer();
				for (int i = 0; i < messageDigest.length; i++) {
					// Masking turns byte -1 into 255, giving "ff" rather than a sign-extended
					// value; single digits like "a" are padded to "0a".
					String h = Integer.toHexString(0xFF & messageDigest[i]);
					while (h.length() < 2)
						h = "0" + h;
					hexString.append(h);
				}
				return hexString.toString().toUpperCase(Locale.getDefault());
			}
		} catch (Exception e) {
		}

		return deviceId;

	}

	public static String getErrorReason(int primaryCode) {

		String ErrorReason = "";
		// Codes 0 to 3 map to fixed text; any other code yields an empty string.
		switch (primaryCode) {
		case 0:
			ErrorReason = "Internal error";
			break;
		case 1:
			ErrorReason = "Invalid request";
			break;
		case 2:
			ErrorReason = "Network Error";
			break;
		case 3:
			ErrorReason = "No fill";
			break;
		default:
			break;
		}
		return ErrorReason;
	}

	public static void openURL(final String url, final Context context) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					context.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
