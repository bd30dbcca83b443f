package com.zaltefen.photocrop.custom;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Depth effect: the page leaving to the left moves as usual, the page coming in from the right
 * fades in and grows from a smaller scale. Pages off screen are hidden.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		// Visible pages lie between -1 and 1; outside that range the page is fully off screen.
		if (position < -1 || position > 1) {
			page.setAlpha(0);
		} else if (position <= 0) {
			page.setAlpha(1);
			page.setTranslationX(0);
			page.setScaleX(1);
			page.setScaleY(1);
		} else {
			page.setAlpha(1 - position);
			// Holds the page in place against the pager's own scroll, so it appears beneath.
			page.setTranslationX(page.getWidth() * -position);
			// The scale runs from 1 at position 0 to 0.75 at position 1; position 0.5 gives 0.875.
			float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			page.setScaleX(scale);
			page.setScaleY(scale);
		}
	}
}
