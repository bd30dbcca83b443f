/*
 * Shows a background picture scaled to fit its container and lets the user swap it for a camera or
 * gallery image. onCreate takes the bitmap from one of three sources: a content Uri passed in the
 * Intent, the process-wide AdApplication.bmp kept from an earlier load, or an asset file picked by
 * a folder index ("PageView") and a file index ("Image"). Every source ends in post(), which waits
 * for layout and sizes both image views to the bitmap's aspect ratio. AdApplication.bmp is shared
 * state: the loaders write it, onCreate and onResume read it, and onBackPressed clears it.
 */
package com.zaltefen.photocrop;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltefen.application.AdApplication;
import com.aispermission.PermissionUtils;
import com.arthisoftlib.AISCommon;
import com.arthisoftlib.ArthisoftActivity;
import com.bribedor.photocrop.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SetBackground extends ArthisoftActivity {
	/**
	 * Request codes matched in onActivityResult to tell a camera result from a gallery result.
	 */
	static int CAMERA_CAPTURE = 1;
	static int GALLERY = 4;
	private String[] BasicList;
	Bitmap bmp;
	Bitmap bmp1;
	static int position;
	static int PageView;
	Uri selectedImageUri;
	InputStream is;
	private ImageView imagebg;
	ImageView imgframe = null;
	RelativeLayout rl;
	AdApplication app;
	float ratio, imgRatio;
	/**
	 * Folder names under assets, indexed by PageView, so PageView must lie in 0..4.
	 */
	private String str[] = { "animals", "evants", "landscapes", "new_im",
			"humor" };
	float width, height;

	/**
	 * Downsamples by powers of two and decodes to RGB_565 (two bytes per pixel, no alpha),
	 * honouring EXIF orientation.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_background);
		app = (AdApplication) getApplication();
		Typeface normalFontType = Typeface.createFromAsset(getAssets(),
				"text/PrestigeEliteStd-Bd.otf");
		TextView txt = (TextView) findViewById(R.id.textView1);
		txt.setTypeface(normalFontType);
		rl = (RelativeLayout) findViewById(R.id.relativebackground1);
		imagebg = (ImageView) findViewById(R.id.imagebg);
		imgframe = (ImageView) findViewById(R.id.imageframe);
		selectedImageUri = getIntent().getParcelableExtra("selectedImageUri");
		try {
			if (selectedImageUri != null)
				is = this.getContentResolver().openInputStream(
						this.selectedImageUri);
		} catch (FileNotFoundException e) {
			Log.v("Error in Input stream", e.toString());
		}
		// Both indices default to 0 when the extras are absent.
		position = getIntent().getIntExtra("Image", 0);
		PageView = getIntent().getIntExtra("PageView", 0);
		ImageEdit.SetBackground(position, PageView);
		Log.v("OnCreate Called", "------------s");
		if (selectedImageUri == null) {
			AssetManager assetManagershp = getAssets();
			try {
				// A bitmap already kept in AdApplication is reused, so the asset is not reloaded
				// after returning to this screen.
				if(AdApplication.bmp==null){
					// Lists file names in the chosen asset folder; position indexes this array and
					// must be below its length.
					BasicList = assetManagershp.list(str[PageView]);
					// Loading is asynchronous, so bmp stays unset until onLoadingComplete runs;
					// the failure and cancel callbacks leave it unset.
					ImageLoader.getInstance().displayImage(
							"assets://" + str[PageView] + "/"
									+ BasicList[position], imagebg, options,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									bmp = loadedImage;
									AdApplication.bmp=bmp;
									 post();
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
				
				}else{
					bmp=AdApplication.bmp;
					post();
				}

			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else {
			// If the stream could not be opened, is stays null and decoding gives no bitmap, which
			// post() leaves unshown.
			bmp = BitmapFactory.decodeStream(is);
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				Log.v("Error in Input stream", e.toString());
			}
			// Replaces the shared bitmap even when decoding returned null.
			AdApplication.bmp=bmp;
			post();
		}
	}

	/**
	 * Puts the ad into adLayout and refits again whenever the ad reports it has loaded, so the fit
	 * uses rl's size after that event.
	 */
	void loadAd(){
		LinearLayout adLayout = (LinearLayout)findViewById(R.id.adLayout);
		app.setAdToLayout(adLayout, this);
		if(AdApplication.bmp!=null){
			 post();
		}
		app.setOnAdLoadedListener(new AdApplication.AdLoadedListener() {
			@Override
			public void onAdLoaded(boolean isAdLoaded) {
				SetBackground.this.post();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA_CAPTURE && resultCode == RESULT_OK) {
			// The camera result carries no Uri in data; the photo's location comes from AISCommon
			// and is passed on as a string.
			String SIP = new AISCommon(this).getContentUriForCamera()
					.toString();
			Intent i = new Intent(SetBackground.this, CropErase.class);
			i.putExtra("selectedImagePath", SIP);
			startActivity(i);
			finish();
		} else if (requestCode == GALLERY && resultCode == RESULT_OK) {
			Uri selectedImageUri = data.getData();
			Intent i = new Intent(SetBackground.this, CropErase.class);
			// The gallery Uri is passed as a Parcelable under the key "selectedImageuri".
			i.putExtra("selectedImageuri", selectedImageUri);
			startActivity(i);
			finish();
		}
	}

	public void Button_Click(View v) {
		if (v.getId() == R.id.imagecamerabg) {
			// Asks for permission with request code 24; the listener ignores other codes and does
			// nothing when permission is denied.
			PermissionUtils.requestPermission(SetBackground.this,
					24,
					new PermissionUtils.OnRequestedPermissionListener() {
						@Override
						public void onPermissionResult(int responsePermission,
								boolean isPermissionGranted) {
							if (responsePermission == 24) {
								if (isPermissionGranted)
									new AISCommon(SetBackground.this)
											.getImageFromCamera(CAMERA_CAPTURE);
							}
						}
					});
		} else if (v.getId() == R.id.imagegallerybg) {
			PermissionUtils.requestPermission(SetBackground.this,
					24,
					new PermissionUtils.OnRequestedPermissionListener() {
						@Override
						public void onPermissionResult(int responsePermission,
								boolean isPermissionGranted) {
							if (responsePermission == 24) {
								if (isPermissionGranted)
									new AISCommon(SetBackground.this)
											.getImageFromGallery(GALLERY);
							}
						}
					});
		}
		else if(v.getId() == R.id.btnBack)
		{
			onBackPressed();
		}
	}

	/**
	 * Runs after the next layout pass of rl, so its width and height are measured and not 0. With
	 * no bitmap yet (or none decoded) there is nothing to fit.
	 */
	public void post() {
		rl.post(new Runnable() {
			@Override
			public void run() {
				if (bmp == null)
					return;
				// Worked example: rl 1080x1920 gives ratio 0.5625, a bitmap 800x600 gives imgRatio
				// 1.333, so the else branch fills the width: width 1080, height 1080*600/800 =
				// 810.
				ratio = (rl.getWidth() * 1.0f) / (rl.getHeight() * 1.0f);
				imgRatio = (bmp.getWidth() * 1.0f)
						/ (bmp.getHeight() * 1.0f);
				Log.v("Ratio of Linear View", ratio + "");
				Log.v("Ratio of Image", imgRatio + "");
				if (ratio > imgRatio) {
					// The container is wider than the image, so the height fills it and the width
					// follows the image's aspect ratio.
					height = rl.getHeight();

					width = (height * bmp.getWidth()) / bmp.getHeight();
				} else {
					width = rl.getWidth();
					height = (width * bmp.getHeight()) / bmp.getWidth();
				}

				Log.v("New Bitmap height and width ", width + ":" + height);
				// One params object, centred, is shared by both views so the frame sits exactly
				// over the picture.
				RelativeLayout.LayoutParams rel = new RelativeLayout.LayoutParams(
						(int) width, (int) height);
				rel.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				imgframe.setLayoutParams(rel);
				imagebg.setLayoutParams(rel);
				imagebg.setImageBitmap(bmp);
				imgframe.invalidate();
				imagebg.invalidate();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refits on every resume, since the shared bitmap may have been set while this screen was
		// away.
		if (AdApplication.bmp != null) {
			bmp = AdApplication.bmp;
			 post();
		}
		Log.v("Onresume Called", "------------");
		loadAd();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clearing the shared bitmap makes the next launch load its image afresh in onCreate.
		AdApplication.bmp = null;
	}
}
