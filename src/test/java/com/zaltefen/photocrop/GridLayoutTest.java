/*
 * Tests the category grid screen: its five tab icons and their highlighted forms, the three
 * thumbnails each folder lists, and where a choice goes. Without Tag, a grid cell or a gallery
 * pick starts SetBackground; with Tag, the screen returns the choice as its result and finishes.
 * Thumbnail checks wait for the image loader, then compare one pixel's red channel within a
 * tolerance of 8.
 */
package com.zaltefen.photocrop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import com.bribedor.photocrop.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GridLayoutTest extends AppTestBase {

	/**
	 * Index i of TABS, ICONS and HIGHLIGHTED describes the same category, in PageView order:
	 * PageView 0 highlights TABS[0], and the humor tab sends PageView 4.
	 */
	static final int[] TABS = { R.id.imageanimal, R.id.imageevents, R.id.imagelandscapes,
			R.id.imagenature, R.id.imagehumor };
	static final int[] ICONS = { R.drawable.icon_1, R.drawable.icon_5, R.drawable.places_icon,
			R.drawable.nature_icons, R.drawable.icon_4 };
	static final int[] HIGHLIGHTED = { R.drawable.icon_1a, R.drawable.icon_5a,
			R.drawable.places_icon_1, R.drawable.nature_icons_1, R.drawable.icon_4a };

	GridLayout activity;
	GridView grid;

	void start(Intent intent) {
		activity = Robolectric.buildActivity(GridLayout.class, intent).setup().get();
		grid = (GridView) activity.findViewById(R.id.gridView1);
	}

	int icon(int tab) {
		// Reads which drawable resource the tab's ImageView was created from, as the shadow
		// records it.
		return shadowOf(((ImageView) activity.findViewById(TABS[tab])).getDrawable())
				.getCreatedFromResId();
	}

	/** The colour of the first thumbnail, once the loader has shown it. */
	int firstThumbnail() {
		// Waits until the first cell exists and its drawable is a BitmapDrawable, which happens
		// once the loader has delivered the image.
		waitFor(() -> grid.getChildCount() > 0
				&& ((ImageView) grid.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		return ((BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap()
				.getPixel(2, 2);
	}

	Intent pickFromGallery() {
		// The upload click records one started activity ahead of the pick intent; that one is
		// skipped, so the intent returned is the one a result must answer.
		activity.findViewById(R.id.imageuploadbg).performClick();
		shadowOf(activity).getNextStartedActivity();
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	@Test
	public void categoryGridSwitchesTabsAndOpensTheBackground() {
		start(new Intent().putExtra("PageView", 0));
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(R.drawable.icon_1a, icon(0));
		// Starting with PageView 0 highlights tab 0, and its first thumbnail's red channel must be
		// within 8 of 0x6D.
		assertEquals(0x6D, Color.red(firstThumbnail()), 8);

		activity.findViewById(R.id.imagehumor).performClick();
		assertEquals(R.drawable.icon_1, icon(0));
		assertEquals(R.drawable.icon_4a, icon(4));
		assertEquals(0xF9, Color.red(firstThumbnail()), 8);

		// Cell 1 in the humor tab sends PageView 4 and Image 1 to SetBackground.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent background = shadowOf(activity).getNextStartedActivity();
		assertEquals(SetBackground.class.getName(), background.getComponent().getClassName());
		assertEquals(4, background.getIntExtra("PageView", -1));
		assertEquals(1, background.getIntExtra("Image", -1));
	}

	@Test
	public void eachTabListsItsFolderAndHighlightsOnlyItsIcon() {
		start(new Intent());
		// Each tab click lists three items and highlights only that tab, while every other tab
		// shows its plain icon.
		for (int tab = 0; tab < TABS.length; tab++) {
			activity.findViewById(TABS[tab]).performClick();
			assertEquals(3, grid.getAdapter().getCount());
			for (int other = 0; other < TABS.length; other++) {
				assertEquals(other == tab ? HIGHLIGHTED[other] : ICONS[other], icon(other));
			}
		}
	}

	@Test
	public void uploadOpensTheGalleryAndThePickOpensTheBackground() throws Exception {
		grant();
		start(new Intent());
		Intent pick = pickFromGallery();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri photo = Uri.fromFile(image("pick.png", 40, 30));
		// receiveResult answers the pick intent as the gallery would, with the photo's file URI as
		// data.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Intent background = shadowOf(activity).getNextStartedActivity();
		assertEquals(SetBackground.class.getName(), background.getComponent().getClassName());
		// The URI arrives unchanged under selectedImageUri.
		assertEquals(photo, background.getParcelableExtra("selectedImageUri"));
	}

	@Test
	public void pickerModeReturnsACellOrAGalleryPick() throws Exception {
		grant();
		// Tag with PageView 2 opens picker mode on the third category.
		start(new Intent().putExtra("Tag", "Tag").putExtra("PageView", 2));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(2, result.getIntExtra("PageView", -1));
		assertEquals(0, result.getIntExtra("Image", -1));
		// Boolean is set to true alongside the two indices.
		assertTrue(result.getBooleanExtra("Boolean", false));
		assertTrue(activity.isFinishing());

		// A fresh activity in picker mode: the gallery pick returns Gal and the URI, and starts
		// nothing.
		start(new Intent().putExtra("Tag", "Tag"));
		Uri photo = Uri.fromFile(image("pick.png", 40, 30));
		shadowOf(activity).receiveResult(pickFromGallery(), Activity.RESULT_OK,
				new Intent().setData(photo));
		result = shadowOf(activity).getResultIntent();
		assertEquals("Gal", result.getStringExtra("Gal"));
		assertEquals(photo, result.getParcelableExtra("selectedImageUri"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void cancelledPickOrDeniedPermissionStartsNothing() {
		start(new Intent());
		activity.findViewById(R.id.imageuploadbg).performClick();
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.CAMERA));
		// One denial among the three answers to request 24 is enough to keep the gallery closed.
		activity.onRequestPermissionsResult(24, asked, new int[] { PackageManager.PERMISSION_DENIED,
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		shadowOf(activity).getNextStartedActivityForResult(); // the permission request
		// Drains what was recorded so far; nothing further may have been started after the denial.
		shadowOf(activity).getNextStartedActivity();
		assertNull(shadowOf(activity).getNextStartedActivity());

		grant();
		// A cancelled pick with null data starts nothing and leaves the screen open.
		shadowOf(activity).receiveResult(pickFromGallery(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}
}
