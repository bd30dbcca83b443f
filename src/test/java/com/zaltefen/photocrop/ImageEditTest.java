/*
 * Drives the ImageEdit screen under Robolectric in the state CropErase leaves it: a solid green
 * shared background and a solid red cut-out, with the cut-out as the second child of the
 * transition layout. Helpers add a sticker through the sticker dialog, press buttons, and read a
 * clip art's handles and image. Each test then checks one editing action against the views and the
 * static ImageEdit.selected: moving, scaling, rotating, flipping, deleting, selecting, tinting,
 * erasing again, adding a gallery photo, changing the background or saving.
 */
package com.zaltefen.photocrop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bribedor.photocrop.R;
import com.zaltefen.application.AdApplication;
import com.zaltefen.photocrop.custom.ClipArt;
import com.zaltefen.photocrop.custom.GalleryClipArt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ImageEditTest extends AppTestBase {

	ImageEdit activity;
	RelativeLayout transition;
	GalleryClipArt cutout;
	/**
	 * JUnit makes a new instance for each test, so every test gets its own 100x100 red bitmap,
	 * which the assertions compare by identity.
	 */
	Bitmap cutoutBitmap = solid(Color.RED);

	static Bitmap solid(int color) {
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** ImageEdit as CropErase opens it: a green background and a red cut-out. */
	void start() {
		AdApplication.bmp = solid(Color.GREEN);
		ImageEdit.setBitmap(cutoutBitmap);
		// setup() runs the whole start-up, so both static hand-overs above must already be set
		// when the activity is built.
		activity = Robolectric.buildActivity(ImageEdit.class).setup().get();
		transition = (RelativeLayout) activity.findViewById(R.id.transition);
		// The cut-out is found at index 1; a sticker or photo added later is looked up at index 2.
		cutout = (GalleryClipArt) transition.getChildAt(1);
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	void chooseItem(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	ClipArt addSticker() {
		click(R.id.btnSticker);
		chooseItem(0);
		final ClipArt sticker = (ClipArt) transition.getChildAt(2);
		// The sticker's bitmap and size are not required to exist as soon as the dialog item is
		// clicked, so the test waits for both before touching it.
		waitFor(() -> sticker.getBitmap() != null && sticker.getWidth() > 0);
		return sticker;
	}

	static boolean handlesShown(View clipart) {
		return clipart.findViewById(R.id.close).getVisibility() == View.VISIBLE;
	}

	static View image(View clipart) {
		return clipart.findViewById(R.id.image);
	}

	/**
	 * Samples one pixel near the corner of the background's bitmap and uses it as the colour of
	 * the whole background.
	 */
	int backgroundColour() {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imagebg)).getDrawable())
				.getBitmap().getPixel(5, 5);
	}

	@Test
	public void stickerIsMovedScaledRotatedFlippedAndDeleted() {
		start();
		assertSame(cutoutBitmap, cutout.getBitmap());
		ClipArt sticker = addSticker();
		assertSame(sticker, ImageEdit.selected);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sticker.getLayoutParams();

		// Dragging from (50,50) to (80,90) moves 30 across and 40 down, which the assertions
		// expect as the new left and top margins.
		touch(image(sticker), MotionEvent.ACTION_DOWN, 50, 50);
		touch(image(sticker), MotionEvent.ACTION_MOVE, 80, 90);
		assertEquals(30, params.leftMargin);
		assertEquals(40, params.topMargin);

		int width = sticker.getWidth();
		// A 20-pixel drag to the right on the zoom handle is expected to widen the sticker by 40,
		// twice the drag.
		touch(sticker.findViewById(R.id.zoom), MotionEvent.ACTION_DOWN, 100, 100);
		touch(sticker.findViewById(R.id.zoom), MotionEvent.ACTION_MOVE, 120, 100);
		assertEquals(width + 40, params.width);

		// The drag swings the rotate handle around; the test requires only a rotation more than
		// one degree away from zero, not a particular angle.
		touch(sticker.findViewById(R.id.rotate), MotionEvent.ACTION_DOWN, 300, 60);
		touch(sticker.findViewById(R.id.rotate), MotionEvent.ACTION_MOVE, 60, 300);
		assertNotEquals(0, sticker.getRotation(), 1);

		// Flip acts on the selection, which is the newly added sticker, and turns its image 180
		// degrees about the vertical axis.
		click(R.id.btnFlip);
		assertEquals(180, image(sticker).getRotationY(), 0);

		sticker.findViewById(R.id.close).performClick();
		assertNull(sticker.getParent());
		assertNull(ImageEdit.selected);
		// With nothing selected, flip must leave the cut-out unturned.
		click(R.id.btnFlip);
		assertEquals(0, image(cutout).getRotationY(), 0);
	}

	@Test
	public void touchSelectsOneAndBackgroundTouchDeselectsAll() {
		start();
		ClipArt sticker = addSticker();
		assertFalse(handlesShown(cutout));
		// Touching the cut-out's image selects it and shows only its handles, not the sticker's.
		touch(image(cutout), MotionEvent.ACTION_DOWN, 10, 10);
		assertSame(cutout, ImageEdit.selected);
		assertTrue(handlesShown(cutout));
		assertFalse(handlesShown(sticker));
		// A click on the empty transition layout clears the selection and hides the handles.
		transition.performClick();
		assertNull(ImageEdit.selected);
		assertFalse(handlesShown(cutout));
	}

	@Test
	public void colourTintsTheSelectedStickerOrCutout() {
		start();
		click(R.id.btnColor);
		// No sticker exists yet, so the tint lands on the cut-out; item 2 is blue, and the image
		// view's tag holds the colour.
		chooseItem(2);
		assertEquals(Color.BLUE, image(cutout).getTag());
		ClipArt sticker = addSticker();
		click(R.id.btnColor);
		chooseItem(0);
		// Item 0 tints the new sticker red, and the cut-out keeps its blue.
		assertEquals(Color.RED, image(sticker).getTag());
		assertEquals(Color.BLUE, image(cutout).getTag());
	}

	@Test
	public void eraseAgainReplacesTheSelectedBitmap() {
		start();
		click(R.id.btnErase);
		Intent erase = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CropErase.class.getName(), erase.getComponent().getClassName());
		assertNotNull(erase.getStringExtra("Tag"));
		// The bitmap to erase again is passed in a static field, not in the intent.
		assertSame(cutoutBitmap, CropErase.bm);
		Bitmap erased = solid(Color.YELLOW);
		// The erased result comes back through the same static setter, which must be set before
		// the result is delivered.
		ImageEdit.setBitmap(erased);
		shadowOf(activity).receiveResult(erase, Activity.RESULT_OK, new Intent());
		assertSame(erased, cutout.getBitmap());
	}

	@Test
	public void galleryPhotoIsAddedAsAClipArt() throws Exception {
		grant();
		start();
		click(R.id.btnPhoto);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The picked 40x30 file comes back as the result's data Uri and must become a third child
		// that is selected at once.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(image("photo.png", 40, 30))));
		GalleryClipArt photo = (GalleryClipArt) transition.getChildAt(2);
		assertEquals(40, photo.getBitmap().getWidth());
		assertSame(photo, ImageEdit.selected);
	}

	@Test
	public void backgroundChangesByAssetOrByGalleryPick() throws Exception {
		start();
		click(R.id.btnBackground);
		Intent grid = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(GridLayout.class.getName(), grid.getComponent().getClassName());
		assertNotNull(grid.getStringExtra("Tag"));
		shadowOf(activity).receiveResult(grid, Activity.RESULT_OK,
				new Intent().putExtra("PageView", 4).putExtra("Image", 0).putExtra("Boolean", true));
		waitFor(() -> Math.abs(Color.red(backgroundColour()) - 0xF9) < 8);

		Uri photo = Uri.fromFile(image("photo.png", 40, 30));
		// A gallery pick answers the same request, carrying the Uri and marked by the Gal extra.
		shadowOf(activity).receiveResult(grid, Activity.RESULT_OK,
				new Intent().putExtra("selectedImageUri", photo).putExtra("Gal", "Gal"));
		waitFor(() -> backgroundColour() == Color.BLUE);
	}

	@Test
	public void saveWritesThePictureOfBackgroundAndCutout() {
		start();
		click(R.id.btnSave);
		// The toast shown after saving holds the written file's path, which the test decodes
		// directly.
		File file = new File(ShadowToast.getTextOfLatestToast());
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		assertEquals(transition.getWidth(), saved.getWidth());
		// A point near the bottom-right corner lies outside the 100x100 cut-out and must be green,
		// while the cut-out's middle must be red, so both layers reach the file.
		assertEquals(Color.GREEN, saved.getPixel(transition.getWidth() - 5, transition.getHeight() - 5));
		int middle = cutout.getWidth() / 2;
		assertEquals(Color.RED, saved.getPixel(middle, middle));
		// The cut-out's handles are hidden after saving.
		assertFalse(handlesShown(cutout));
	}
}
