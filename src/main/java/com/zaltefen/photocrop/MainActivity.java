/*
 * Home screen that shows the application's home ad and a swipeable pager of asset images, with
 * five dot indicators tracking the selected page. The pager is filled from the asset folder named
 * by the imgselect string resource. Its adapter is built only after the pager reports its laid-out
 * size. The static size holds the screen size from onCreate, and Button_Click uses it to size the
 * settings dialog. The static isNeedToShowHomeAd flag makes onResume show the home ad once more
 * and then clears it. The back key goes through AdApplication before an exit confirmation is
 * shown.
 */
package com.zaltefen.photocrop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltefen.application.AdApplication;
import com.zaltefen.photocrop.adapter.CustomPagerAdapter;
import com.zaltefen.photocrop.custom.DepthPageTransformer;
import com.arthisoftlib.AISCommon;
import com.arthisoftlib.ArthisoftActivity;
import com.bribedor.photocrop.R;

import java.io.IOException;

public class MainActivity extends ArthisoftActivity {

	private CustomPagerAdapter mCustomPagerAdapter;
	private ViewPager mViewPager;
	AdApplication app;
	/**
	 * Last page reported while scrolling, forwarded to CustomPagerAdapter.getpos.
	 */
	private int position = 0;
	ImageView round1, round2, round3, round4, round5;

	private String[] BasicList;
	String imgselect;
	/**
	 * Static so other classes can read it; size[0] is the base for the settings dialog width.
	 */
	public static int[] size;
	RelativeLayout pagerlayout;

	/**
	 * Consumed in onResume: when true, the home ad is shown once and the flag is reset to false.
	 */
	public static boolean isNeedToShowHomeAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main_activity);

		app = (AdApplication) getApplication();
		// The promotion is loaded only if the application object has not marked it loaded.
		if (!app.isAisPromotionLoaded) {
			app.loadAisPromotion(this);
		}

		app.showHomeScreenAd(this);

		pagerlayout = (RelativeLayout) findViewById(R.id.pagerlayout);

		Typeface font = Typeface.createFromAsset(getAssets(),
				"text/Sachiko_2.ttf");

		Typeface font1 = Typeface.createFromAsset(getAssets(),
				"text/PrestigeEliteStd-Bd.otf");

		((TextView) findViewById(R.id.textView1)).setTypeface(font);
		((TextView) findViewById(R.id.textView2)).setTypeface(font1);

		round1 = (ImageView) findViewById(R.id.round1);
		round2 = (ImageView) findViewById(R.id.round2);
		round3 = (ImageView) findViewById(R.id.round3);
		round4 = (ImageView) findViewById(R.id.round4);
		round5 = (ImageView) findViewById(R.id.round5);

		size = new AISCommon(MainActivity.this).getScreenSizeInPixels();

		Log.v("Size of the Screen", size[0] + ":" + size[1]);

		try {

			AssetManager assetManager = getAssets();

			imgselect = getResources().getString(R.string.imgselect);

			// imgselect names the asset folder; BasicList receives its file names and is handed to
			// the pager adapter.
			BasicList = assetManager.list(imgselect);

			mViewPager = (ViewPager) findViewById(R.id.pager);
			// Posting defers adapter creation until the pager has been laid out, so getWidth and
			// getHeight give its real size instead of zero.
			mViewPager.post(new Runnable() {
				@Override
				public void run() {
					mCustomPagerAdapter = new CustomPagerAdapter(
							MainActivity.this, BasicList, imgselect,
							mViewPager.getWidth(), mViewPager.getHeight());
					mViewPager.setAdapter(mCustomPagerAdapter);

				}
			});

			/** Setting the page transformer to viewpager */
			mViewPager
					.setPageTransformer(true, new DepthPageTransformer());

			mViewPager
					.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int pos) {
							// Only pages 0–4 have an indicator dot; any other position leaves the
							// dots unchanged.
							if (pos == 0) {
								round1.setImageResource(R.drawable.shape_1);
								round2.setImageResource(R.drawable.shape);
								round3.setImageResource(R.drawable.shape);
								round4.setImageResource(R.drawable.shape);
								round5.setImageResource(R.drawable.shape);
							} else if (pos == 1) {
								round1.setImageResource(R.drawable.shape);
								round2.setImageResource(R.drawable.shape_1);
								round3.setImageResource(R.drawable.shape);
								round4.setImageResource(R.drawable.shape);
								round5.setImageResource(R.drawable.shape);
							} else if (pos == 2) {
								round1.setImageResource(R.drawable.shape);
								round2.setImageResource(R.drawable.shape);
								round3.setImageResource(R.drawable.shape_1);
								round4.setImageResource(R.drawable.shape);
								round5.setImageResource(R.drawable.shape);
							} else if (pos == 3) {
								round1.setImageResource(R.drawable.shape);
								round2.setImageResource(R.drawable.shape);
								round3.setImageResource(R.drawable.shape);
								round4.setImageResource(R.drawable.shape_1);
								round5.setImageResource(R.drawable.shape);
							} else if (pos == 4) {
								round1.setImageResource(R.drawable.shape);
								round2.setImageResource(R.drawable.shape);
								round3.setImageResource(R.drawable.shape);
								round4.setImageResource(R.drawable.shape);
								round5.setImageResource(R.drawable.shape_1);
							}
						}

						@Override
						public void onPageScrolled(int pos, float arg1, int arg2) {
							// Updates on every scroll step, so the adapter hears about the page
							// under the drag before onPageSelected fires.
							position = pos;
							CustomPagerAdapter.getpos(position);
						}

						@Override
						public void onPageScrollStateChanged(int state) {
						}
					});

		} catch (IOException e) {
			Log.e("Not Calling the grid view", e.toString());
		}

	}

	void loadAd() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
		app.setAdToLayout(layout, this);
		app.setOnAdLoadedListener(new AdApplication.AdLoadedListener() {

			@Override
			public void onAdLoaded(boolean isLoaded) {
			}
		});
	}

	public void Button_Click(View v) {

		if (v.getId() == R.id.btnSetting) {
			final Dialog dialog = new Dialog(MainActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setContentView(R.layout.layout_settings);

			Typeface font1 = Typeface.createFromAsset(getAssets(),
					"text/PrestigeEliteStd-Bd.otf");

			((TextView) dialog.findViewById(R.id.textView1))
					.setTypeface(font1);

			Button RateApp = (Button) dialog.findViewById(R.id.RateApp);
			RateApp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					app.rateApp(MainActivity.this);

				}
			});

			Button MoreApp = (Button) dialog.findViewById(R.id.MoreApp);
			MoreApp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					app.showMoreApps(MainActivity.this);
				}
			});

			Button LikeUS = (Button) dialog.findViewById(R.id.LikeUS);
			LikeUS.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					app.likeOnFacebook(MainActivity.this);
				}
			});

			ImageView Close = (ImageView) dialog.findViewById(R.id.Close);
			Close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			// Four fifths of size[0] using integer division, for example 1080 - 1080/5 = 1080 -
			// 216 = 864 pixels.
			lp.width = size[0] - (size[0] / 5);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

			// The copied params, with the new width, are applied only after show().
			dialog.show();
			dialog.getWindow().setAttributes(lp);
		}

	}

	private void open(String link) {
		Uri uri = Uri.parse(link);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	@Override
	public void onBackPressed() {
		
		app.onBackPressed(this, new AdApplication.OnAppBackPressedListener() {

			@Override
			public void onAppBackPressed() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				// setCancelable(false) means the dialog can be closed only with Yes, which
				// finishes the activity, or No, which just dismisses it.
				builder.setMessage(
						getResources().getString(R.string.Dialogmain))
						.setCancelable(false)
						.setPositiveButton(getResources()
								.getString(R.string.Yes),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {

										MainActivity.this.finish();
										
									}
								})
						.setNegativeButton(getResources()
								.getString(R.string.No),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadAd();
		// Reset right after use so the extra home ad appears once per time the flag is set.
		if (isNeedToShowHomeAd) {
			app.showHomeScreenAd(this);
			isNeedToShowHomeAd = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The application's ad resources are released when this activity is destroyed, not when
		// the application ends.
		if (app != null) {
			Log.e("Application Destroy", "Destroyed");
			app.destroy();
		}

	}
}
