package com.zaltefen.application;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.LinearLayout;

import com.bribedor.photocrop.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obnerix.dialog.CommanUtils;

/**
 * The application: starts the image loader, holds the bitmaps the screens share and opens the
 * store links. Its ad members (isAisPromotionLoaded, loadAisPromotion, showHomeScreenAd,
 * setAdToLayout, setOnAdLoadedListener, AdLoadedListener and destroy) are a plain stand-in for
 * the ad service: no SDK, no network, and no ad is ever shown.
 */
public class AdApplication extends Application {

	/** The background bitmap that SetBackground shares with the editor. */
	public static Bitmap bmp;
	/** The photo that CropErase last loaded. */
	public static Bitmap bmpclipart;

	public boolean isAisPromotionLoaded;

	public interface AdLoadedListener {
		void onAdLoaded(boolean isLoaded);
	}

	public interface OnAppBackPressedListener {
		void onAppBackPressed();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The loader has to be set up before any screen calls displayImage. The Application is
		// created before every activity, so this runs first.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}

	public void loadAisPromotion(Activity activity) {
		// This marks the promotion as loaded straight away, because nothing is fetched.
		isAisPromotionLoaded = true;
	}

	public void showHomeScreenAd(Activity activity) {
	}

	public void setAdToLayout(LinearLayout layout, Activity activity) {
	}

	public void setOnAdLoadedListener(AdLoadedListener listener) {
	}

	public void destroy() {
	}

	/** No ad stands before leaving, so back goes straight to the screen's own handling. */
	public void onBackPressed(Activity activity, OnAppBackPressedListener listener) {
		listener.onAppBackPressed();
	}

	public void rateApp(Activity activity) {
		// The package name is appended to rate_link, so the store page follows whatever package
		// this build installs as.
		CommanUtils.openURL(getString(R.string.rate_link) + getPackageName(),
				activity);
	}

	public void showMoreApps(Activity activity) {
		// The app name is URL-encoded, because it may hold spaces or other characters a link
		// cannot carry.
		CommanUtils.openURL(getString(R.string.more_apps_link)
				+ Uri.encode(getString(R.string.App)), activity);
	}

	public void likeOnFacebook(Activity activity) {
		CommanUtils.openURL(getString(R.string.like_link) + getPackageName(),
				activity);
	}
}
