/*
 * Checks how SetBackground fits a background into its frame and hands the next photo on to
 * CropErase. start builds the screen from an intent and waits until the shared bitmap in
 * AdApplication is loaded and the background view has a width. handOver and cropErase answer a
 * gallery request, require SetBackground to finish as it starts CropErase, and then build
 * CropErase from that intent until its bitmap is ready. The tests cover an asset background,
 * gallery and camera photos, wide and tall picks, a missing file and the back key.
 */
package com.zaltefen.photocrop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.bribedor.photocrop.R;
import com.zaltefen.application.AdApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

public class SetBackgroundTest extends AppTestBase {

	SetBackground activity;

	void start(Intent intent) {
		activity = Robolectric.buildActivity(SetBackground.class, intent).setup().get();
		waitFor(() -> AdApplication.bmp != null && imagebg().getLayoutParams().width > 0);
	}

	/** Answers the gallery button's request with data, and starts what it opens. */
	CropErase handOver(int button, Intent data) {
		activity.findViewById(button).performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Delivers the result straight to the request that was just started, as the gallery's
		// answer.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
		return cropErase();
	}

	CropErase cropErase() {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CropErase.class.getName(), next.getComponent().getClassName());
		// SetBackground must already be finishing when it hands over.
		assertTrue(activity.isFinishing());
		CropErase crop = Robolectric.buildActivity(CropErase.class, next).setup().get();
		// CropErase's bitmap is waited for because it is not required to be ready when setup
		// returns.
		waitFor(() -> CropErase.tempbmp != null);
		return crop;
	}

	View imagebg() {
		return activity.findViewById(R.id.imagebg);
	}

	View frame() {
		return activity.findViewById(R.id.relativebackground1);
	}

	@Test
	public void chosenBackgroundIsFittedAndItsGalleryPhotoReachesCropErase() throws Exception {
		start(new Intent().putExtra("PageView", 0).putExtra("Image", 0));
		// the 320x240 asset fills the frame's width
		assertEquals(frame().getWidth(), imagebg().getLayoutParams().width);
		// A 4:3 height is three quarters of the width; the one-pixel tolerance allows for
		// rounding, so a 481-pixel width gives 360.75.
		assertEquals(frame().getWidth() * 3 / 4, imagebg().getLayoutParams().height, 1);
		// The frame image must share the background's layout parameters so that both cover the
		// same area.
		assertEquals(imagebg().getLayoutParams(), activity.findViewById(R.id.imageframe).getLayoutParams());

		grant();
		handOver(R.id.imagegallerybg, new Intent().setData(Uri.fromFile(image("pick.png", 40, 30))));
		// The picked 40x30 file must reach CropErase at its own width.
		assertEquals(40, CropErase.bmp.getWidth());
	}

	@Test
	public void cameraPhotoReachesCropEraseUpright() throws Exception {
		start(new Intent().putExtra("PageView", 0).putExtra("Image", 0));
		grant();
		activity.findViewById(R.id.imagecamerabg).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is expected to write to the file named in EXTRA_OUTPUT, so the test creates
		// the photo there itself.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		image(photo, 200, 100, Color.GREEN);
		ExifInterface exif = new ExifInterface(photo.getPath());
		// Marking the 200x100 photo as turned 90 degrees means an upright bitmap is 100 wide and
		// 200 high, as asserted below.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		// No data intent is sent, since the photo is found through the output file.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		cropErase();
		assertEquals(100, CropErase.bmp.getWidth());
		assertEquals(200, CropErase.bmp.getHeight());
	}

	@Test
	public void pickedImagesAreFittedWideOrTall() throws Exception {
		start(new Intent().putExtra("selectedImageUri", Uri.fromFile(image("wide.png", 400, 100))));
		assertEquals(frame().getWidth(), imagebg().getLayoutParams().width);
		// A 400x100 picture fills the width and gets a quarter of it as height; the 100x400
		// picture below fills the height instead.
		assertEquals(frame().getWidth() / 4, imagebg().getLayoutParams().height, 1);
		// Clearing the shared bitmap makes the next start wait for the new picture instead of
		// passing on the old one.
		AdApplication.bmp = null;

		start(new Intent().putExtra("selectedImageUri", Uri.fromFile(image("tall.png", 100, 400))));
		assertEquals(frame().getHeight(), imagebg().getLayoutParams().height);
		assertEquals(frame().getHeight() / 4, imagebg().getLayoutParams().width, 1);
	}

	@Test
	public void pickThatCannotBeOpenedLeavesTheBackgroundEmpty() throws Exception {
		// The file is never created, and start's wait for a loaded bitmap is skipped because no
		// picture is expected.
		activity = Robolectric.buildActivity(SetBackground.class, new Intent().putExtra(
				"selectedImageUri", Uri.fromFile(new File(app().getCacheDir(), "gone.png")))).setup().get();
		// Runs the main looper's pending work so that the load attempt has ended before the check.
		ShadowLooper.idleMainLooper();
		assertNull(((ImageView) imagebg()).getDrawable());
	}

	@Test
	public void backClearsTheSharedBitmap() throws Exception {
		start(new Intent());
		activity.onBackPressed();
		// Back must drop the shared bitmap as well as finish the screen.
		assertNull(AdApplication.bmp);
		assertTrue(activity.isFinishing());
	}
}
