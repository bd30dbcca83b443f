/*
 * Drives CropErase through both modes under Robolectric: the scratch-view eraser, and the SomeView
 * lasso reached through the crop button. Each test starts the activity with a photo URI or a
 * preset bitmap, waits until tempbmp is set, then creates the scratch surface by hand. Pixel alpha
 * at fixed points tells kept pixels (255) from cleared ones (0). The tests also follow where Done
 * sends the result: ImageEdit for a new photo, or back to the caller when Tag is set.
 */
package com.zaltefen.photocrop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.bribedor.photocrop.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CropEraseTest extends AppTestBase {

	CropErase activity;

	/**
	 * The surface is created only once tempbmp exists, so the scratch view has its picture before
	 * any touch.
	 */
	void start(Intent intent) {
		grant();
		activity = Robolectric.buildActivity(CropErase.class, intent).setup().get();
		waitFor(() -> CropErase.tempbmp != null);
		createSurface(activity.scratchView);
	}

	/** A 200x150 photo, fitted to the 320x240 frame; the eraser works 120 px above the finger. */
	void startWithPhoto() throws Exception {
		// The extra key is spelled selectedImageuri, the spelling this launch uses.
		start(new Intent().putExtra("selectedImageuri",
				Uri.fromFile(image("photo.png", 200, 150))));
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** The eraser's picture, its finger marks (drawn round the last touch) left in. */
	Bitmap scratched() {
		return CropErase.loadBitmapFromView(activity.scratchView);
	}

	/** Crop mode, then an outline round (100,60)-(200,180). */
	void cropSquare() {
		click(R.id.imageCropCrop);
		// The outline is drawn on the first child of llcrop, the lasso view that crop mode puts
		// there.
		stroke(activity.llcrop.getChildAt(0), 100, 60, 200, 60, 200, 180, 100, 180);
	}

	@Test
	public void eraseStrokeReachesTheEditor() throws Exception {
		startWithPhoto();
		// The fitted width that the pixel checks below are measured against.
		assertEquals(310, CropErase.tempbmp.getWidth());
		// Because the eraser works 120 px above the finger, a stroke along y 240 from x 20 to 100
		// clears row 120 over that span. So (60,120) turns transparent, while (160,160) stays
		// opaque.
		stroke(activity.scratchView, 20, 240, 60, 240, 100, 240);
		click(R.id.imageCropDone);
		waitFor(() -> activity.isFinishing());
		assertEquals(ImageEdit.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// ImageEdit.bitmap is the static slot that CropErase hands its result to.
		assertEquals(0, alpha(ImageEdit.bitmap, 60, 120));
		assertEquals(255, alpha(ImageEdit.bitmap, 160, 160));

		// the next visit shows its own new photo, not this cut-out
		start(new Intent().putExtra("selectedImageuri", Uri.fromFile(image("next.png", 100, 300))));
		// 100 is the new photo's width, which shows bmp was reloaded and not kept from the last
		// visit.
		assertEquals(100, CropErase.bmp.getWidth());
	}

	@Test
	public void cropOutlineKeepsItsInsideOnly() throws Exception {
		startWithPhoto();
		cropSquare();
		// (150,120) lies inside the square outline and stays opaque; (50,50) lies outside it and
		// becomes transparent.
		assertEquals(255, alpha(SomeView.giveBitmap(), 150, 120));
		assertEquals(0, alpha(SomeView.giveBitmap(), 50, 50));
		// A cut pushes onto the undo stack, which enables Undo.
		assertTrue(activity.findViewById(R.id.imageCropUndo).isEnabled());
	}

	@Test
	public void undoRestoresThePreviousPictureInBothModes() throws Exception {
		startWithPhoto();
		stroke(activity.scratchView, 20, 240, 100, 240);
		assertEquals(0, alpha(scratched(), 40, 120));
		// After a single step, Undo brings back the cleared point and disables itself.
		click(R.id.imageCropUndo);
		assertEquals(255, alpha(scratched(), 40, 120));
		assertFalse(activity.findViewById(R.id.imageCropUndo).isEnabled());

		// After switching to crop mode, the same Undo button restores the bitmap from before the
		// cut.
		cropSquare();
		click(R.id.imageCropUndo);
		assertEquals(255, alpha(SomeView.giveBitmap(), 50, 50));
		assertFalse(activity.findViewById(R.id.imageCropUndo).isEnabled());
	}

	@Test
	public void resetRestoresTheOriginalInBothModes() throws Exception {
		startWithPhoto();
		stroke(activity.scratchView, 20, 240, 100, 240);
		stroke(activity.scratchView, 20, 280, 100, 280);
		// Two strokes clear rows 120 and 160; a single Reset restores both, where Undo would
		// restore one step.
		click(R.id.imageCropReset);
		assertEquals(255, alpha(scratched(), 40, 120));
		assertEquals(255, alpha(scratched(), 40, 160));

		cropSquare();
		click(R.id.imageCropReset);
		// In crop mode, Reset hands SomeView the very tempbmp object and then disables Reset.
		assertSame(CropErase.tempbmp, SomeView.giveBitmap());
		assertFalse(activity.findViewById(R.id.imageCropReset).isEnabled());
	}

	@Test
	public void doneWithNothingLeftSaysNoImageAndStays() throws Exception {
		startWithPhoto();
		click(R.id.imageCropCrop);
		// an outline in the empty margin round the picture keeps nothing
		stroke(activity.llcrop.getChildAt(0), 1, 1, 4, 1, 4, 4);
		click(R.id.imageCropDone);
		// With no opaque pixel left, Done shows a toast and neither finishes nor starts ImageEdit.
		assertEquals("No Image", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void doneWithTagReturnsToTheCaller() throws Exception {
		Bitmap cutout = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		cutout.eraseColor(Color.RED);
		// The preset bitmap replaces a photo URI as the picture to edit when Tag is set.
		CropErase.setBitmapImage(cutout);
		start(new Intent().putExtra("Tag", "Tag"));
		click(R.id.imageCropDone);
		waitFor(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The returned bitmap carries the red cut-out at (160,120).
		assertEquals(Color.RED, ImageEdit.bitmap.getPixel(160, 120));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cropBitmapTransparencyBoundsTheOpaquePixels() throws Exception {
		startWithPhoto();
		Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// A fully transparent bitmap gives null.
		assertNull(activity.CropBitmapTransparency(bitmap));
		// The opaque pixels span x 3 to 7 on rows 2 and 4, so the bounds are 5 wide and 3 high,
		// taking in the clear row 3 between them.
		for (int x = 3; x <= 7; x++) {
			bitmap.setPixel(x, 2, Color.RED);
			bitmap.setPixel(x, 4, Color.RED);
		}
		Bitmap cropped = activity.CropBitmapTransparency(bitmap);
		assertEquals(5, cropped.getWidth());
		assertEquals(3, cropped.getHeight());
	}

	@Test
	public void tutorialOpensFittedAndCloses() throws Exception {
		startWithPhoto();
		click(R.id.imageCropTutorials);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(((ImageView) dialog.findViewById(R.id.imagetutorial)).getDrawable());
		// The tutorial window's width is four fifths of size[0].
		assertEquals(CropErase.size[0] * 4 / 5, dialog.getWindow().getAttributes().width);
		dialog.findViewById(R.id.Close).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backAsksAndYesReturnsToTheBackground() throws Exception {
		startWithPhoto();
		activity.onBackPressed();
		// The negative button keeps the screen open; the positive one finishes it and starts
		// SetBackground.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> activity.isFinishing());
		assertEquals(SetBackground.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
