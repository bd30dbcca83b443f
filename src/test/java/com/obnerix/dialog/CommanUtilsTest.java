/*
 * Checks CommanUtils under Robolectric: stored text read back from a cache file, the text given
 * for each error code, and how the store-package check gates the test device id. The shadow
 * package manager installs the store package partway through the test, so the same calls are seen
 * both before and after the install.
 */
package com.obnerix.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CommanUtilsTest {

	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void storedTextReadsBackWithItsLinesJoined() {
		File file = new File(app.getCacheDir(), "data.txt");
		CommanUtils.storeDataToFile(file, "first\nsecond é");
		// On reading, the newline is dropped and the non-ASCII character survives.
		assertEquals("firstsecond é", CommanUtils.readDataFromFile(file));
		// A missing file reads as empty text, with no exception.
		assertEquals("", CommanUtils.readDataFromFile(new File(app.getCacheDir(), "none.txt")));
	}

	@Test
	public void errorReasonsCoverCodesZeroToThree() {
		assertEquals("Internal error", CommanUtils.getErrorReason(0));
		assertEquals("Invalid request", CommanUtils.getErrorReason(1));
		assertEquals("Network Error", CommanUtils.getErrorReason(2));
		assertEquals("No fill", CommanUtils.getErrorReason(3));
		// Codes outside 0 to 3 map to empty text.
		assertEquals("", CommanUtils.getErrorReason(-1));
		assertEquals("", CommanUtils.getErrorReason(4));
	}

	@Test
	public void storeCheckAndTestDeviceIdNeedTheStorePackage() throws Exception {
		// The Android id is set before both checks so that the id's hash has a known input.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
		assertFalse(CommanUtils.isAisStoreInstalled(app));
		// Without the store package the id is empty, even though an Android id is set.
		assertEquals("", CommanUtils.getTestDeviceId(app));

		PackageInfo store = new PackageInfo();
		store.packageName = "com.obnerix.obnerixStore";
		shadowOf(app.getPackageManager()).installPackage(store);
		assertTrue(CommanUtils.isAisStoreInstalled(app));
		// MD5 of "abc"
		assertEquals("90DAD17FCFF9DC007EECF3757E79146E", CommanUtils.getTestDeviceId(app));
	}
}
