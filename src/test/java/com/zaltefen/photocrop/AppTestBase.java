/*
 * Gives the Robolectric tests shared helpers and an after-each reset of the static state the app
 * keeps between screens: AdApplication.bmp, CropErase's bitmaps and redo stack, and the image
 * loader singleton. waitFor drives the main looper while the loader's threads work, image writes
 * solid pictures to disk for picker intents, and touch and stroke feed MotionEvents to views.
 * Surfaces made through createSurface are recorded so that cleanUp can destroy them after each
 * test.
 */
package com.zaltefen.photocrop;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.zaltefen.photocrop.custom.WScratchView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaltefen.application.AdApplication;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: waiting for the image loader, images made on disk, touches, clean-up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Every surface made by createSurface; it is static so cleanUp sees the surfaces of any test,
	 * and it is emptied after each one.
	 */
	static final List<WScratchView> surfaces = new ArrayList<WScratchView>();

	@After
	public void cleanUp() {
		for (WScratchView view : surfaces) {
			// Each recorded surface is destroyed as a host would destroy it, with no holder
			// passed.
			view.surfaceDestroyed(null);
		}
		surfaces.clear();
		// The loader singleton is torn down so that the next test's application can start it anew.
		ImageLoader.getInstance().destroy();
		// These statics outlive activities, so a leftover from one test would change what the next
		// test's screens show, for example ImageEdit showing an old background.
		AdApplication.bmp = null;
		CropErase.bm = null;
		CropErase.bmp = null;
		CropErase.tempbmp = null;
		CropErase.redo.clear();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, the loader's threads posting to it. */
	static void waitFor(BooleanSupplier condition) {
		// Five seconds of wall time. One idle pass runs before the first check, so work already
		// posted counts without any sleep.
		long end = System.currentTimeMillis() + 5000;
		ShadowLooper.idleMainLooper();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each round sleeps 10 ms for the background threads, then runs whatever they have
			// posted.
			SystemClock.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Grants storage and camera permissions up front so that the screens' permission checks come
	 * back granted.
	 */
	static void grant() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
	}

	/** A solid image of the given size written as PNG or JPEG to the given file. */
	static File image(File file, int width, int height, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// The format follows the extension: .png gives PNG, and anything else gives JPEG at
		// quality 100.
		bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return file;
	}

	static File image(String name, int width, int height) throws IOException {
		// A blue image of the given size in the application's cache directory.
		return image(new File(app().getCacheDir(), name), width, height, Color.BLUE);
	}

	static void touch(View view, int action, float x, float y) {
		// Down time, event time and meta state are all 0; only the action and position are set.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger drawn through the points, from down to up. */
	static void stroke(View view, float... xy) {
		// Needs at least one x,y pair. The up event repeats the last point, so stroke(v, 1, 2, 3,
		// 4) sends DOWN(1,2), MOVE(3,4), UP(3,4), and a single pair sends a tap with no move.
		touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	static int alpha(Bitmap bitmap, int x, int y) {
		return Color.alpha(bitmap.getPixel(x, y));
	}

	/** The host's part: the display creates the surface with the view's frame. */
	static void createSurface(WScratchView view) {
		// The view gets a holder whose frame matches its current layout size; the holder's canvas
		// methods return null.
		view.surfaceCreated(frame(view));
		surfaces.add(view);
	}

	static SurfaceHolder frame(final View view) {
		return new SurfaceHolder() {
			public void addCallback(Callback callback) {}
			public void removeCallback(Callback callback) {}
			public boolean isCreating() { return false; }
			public void setType(int type) {}
			public void setFixedSize(int width, int height) {}
			public void setSizeFromLayout() {}
			public void setFormat(int format) {}
			public void setKeepScreenOn(boolean screenOn) {}
			public Canvas lockCanvas() { return null; }
			public Canvas lockCanvas(Rect dirty) { return null; }
			public void unlockCanvasAndPost(Canvas canvas) {}
			// Only getSurfaceFrame carries data, the view's current width and height; the other
			// members do nothing or return null.
			public Rect getSurfaceFrame() { return new Rect(0, 0, view.getWidth(), view.getHeight()); }
			public Surface getSurface() { return null; }
		};
	}
}
