/*
 * Smoke-tests startup. The launcher activity named by the package's launch intent is built and set
 * up, the main looper is given about a second for asynchronous image loads, and the decor view is
 * drawn into a PNG. Nothing is asserted, so the test fails only on an exception.
 */
package com.zaltefen.photocrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: launches the manifest's launcher activity through the real AdApplication and
 * writes a picture of its window to target/home.png. Run with mvn -q test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@After
	public void tearDown() {
		// The loader is a process-wide singleton; destroying it lets the next test's application
		// initialise it again.
		ImageLoader.getInstance().destroy();
	}

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bribedor.photocrop");
		// Class.forName on the component name means the test does not name which activity is the
		// launcher.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup().get();
		// Fifty rounds of idling and 20 ms sleeps, about one second, let the loader's background
		// threads finish and run the displays they post to the main thread.
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// The path is relative to the working directory, so the target folder must already exist
		// there or FileOutputStream throws.
		File file = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Home screen written to " + file.getAbsolutePath());
	}
}
