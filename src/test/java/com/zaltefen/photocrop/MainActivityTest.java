/*
 * Checks MainActivity's home pager, its five page dots, the settings dialog and the back-key
 * confirmation under Robolectric. start waits until the pager has an adapter before any test reads
 * its pages. highlightedDot maps the dots' drawables back to a page index, so each pager move can
 * be checked against the dots.
 */
package com.zaltefen.photocrop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.bribedor.photocrop.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

	MainActivity activity;
	ViewPager pager;

	void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		pager = (ViewPager) activity.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null);
	}

	/** The dot that shows shape_1, or -1 when none or more than one does. */
	int highlightedDot() {
		int[] dots = { R.id.round1, R.id.round2, R.id.round3, R.id.round4, R.id.round5 };
		int found = -1;
		for (int i = 0; i < dots.length; i++) {
			ImageView dot = (ImageView) activity.findViewById(dots[i]);
			if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.shape_1) {
				// A second match turns found into -2, which the return folds to -1; for example,
				// dots 1 and 3 both highlighted give 1, then -2, then -1.
				found = found == -1 ? i : -2;
			}
		}
		return found < 0 ? -1 : found;
	}

	@Test
	public void homePageTapOpensItsCategory() {
		start();
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(0, highlightedDot());
		pager.setCurrentItem(2, false);
		// The moved-to pages need not be laid out yet, so the test waits for children before
		// looking for the one on screen.
		waitFor(() -> pager.getChildCount() > 0);
		assertEquals(2, highlightedDot());
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The child whose left edge equals the scroll offset is the page being shown, page 2.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
			}
		}
		Intent grid = shadowOf(activity).getNextStartedActivity();
		assertEquals(GridLayout.class.getName(), grid.getComponent().getClassName());
		// The category to open is passed as the PageView extra and must equal the page tapped.
		assertEquals(2, grid.getIntExtra("PageView", -1));
	}

	@Test
	public void dotsFollowEveryPage() {
		start();
		// Pages are visited out of order and include both ends; smooth scrolling is off so that
		// each dot can be checked at once.
		for (int page : new int[] { 4, 1, 3, 0 }) {
			pager.setCurrentItem(page, false);
			assertEquals(page, highlightedDot());
		}
	}

	@Test
	public void settingsLinksOpenAndCloseDismisses() {
		start();
		activity.findViewById(R.id.btnSetting).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog is four fifths of the stored screen width in integer division; for example, a
		// width of 480 gives 384.
		assertEquals(MainActivity.size[0] * 4 / 5, dialog.getWindow().getAttributes().width);
		String[] expected = { "market://details?id=com.bribedor.photocrop",
				"market://search?q=Photo%20Crop",
				"https://www.facebook.com/sharer/sharer.php?u=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.bribedor.photocrop" };
		int[] buttons = { R.id.RateApp, R.id.MoreApp, R.id.LikeUS };
		// Each link button must start a view intent with its own address, in the same order as the
		// buttons array.
		for (int i = 0; i < 3; i++) {
			dialog.findViewById(buttons[i]).performClick();
			Intent view = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(expected[i], view.getDataString());
		}
		dialog.findViewById(R.id.Close).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backAsksAndOnlyYesFinishes() {
		start();
		activity.onBackPressed();
		// The negative answer must close the dialog without finishing the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the positive answer finishes it.
		waitFor(() -> activity.isFinishing());
	}
}
