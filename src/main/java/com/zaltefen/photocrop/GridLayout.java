/*
 * Shows a grid of bundled asset images from one of five asset folders and lets the user switch
 * folders with five category icons. The folder is picked by the integer "PageView" extra, and the
 * same index is kept in PageView, so onCreate, Button_Click and the click listener all agree on
 * which folder BasicList came from. Tapping a grid image, or picking one from the gallery, has two
 * outcomes. If a "Tag" extra was given, the choice is returned to the caller as a result.
 * Otherwise SetBackground is started with it. An ad layout is refilled on every onResume.
 */
package com.zaltefen.photocrop;

import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltefen.application.AdApplication;
import com.zaltefen.photocrop.adapter.ImageAdapter;
import com.aispermission.PermissionUtils;
import com.arthisoftlib.AISCommon;
import com.arthisoftlib.ArthisoftActivity;
import com.bribedor.photocrop.R;

public class GridLayout extends ArthisoftActivity {

	private ImageAdapter adapter;
	/**
	 * One icon per category tab; the selected tab gets the highlighted drawable variant, and
	 * Button_Click resets the other four to their plain variants.
	 */
	private ImageView imgA, imgN, imgE, imgL, imgH;
	GridView gridView;
	AdApplication app;
	AssetManager assetManager;

	/**
	 * GALLERY is the request code passed to the gallery picker and matched again in
	 * onActivityResult, so both uses must stay equal.
	 */
	int GALLERY = 1, weight;
	String[] BasicList;
	String selectImagePath, tag;
	private Intent intent;
	/**
	 * Category index: 0 animals, 1 evants, 2 landscapes, 3 new_im, 4 humor, matching the asset
	 * folder listed into BasicList.
	 */
	int PageView;
	Bitmap adImageBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_grid_activity);
		app = (AdApplication) getApplication();

		Typeface font = Typeface.createFromAsset(getAssets(),
				"text/PrestigeEliteStd-Bd.otf");

		((TextView) findViewById(R.id.textView1)).setTypeface(font);

		// With no extra this defaults to 0, the animals folder.
		PageView = getIntent().getIntExtra("PageView", 0);

		// A non-null tag means the screen was opened for a result, and it switches both the grid
		// click and the gallery result to setResult plus finish.
		tag = getIntent().getStringExtra("Tag");

		adImageBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.portrait);

		try {

			imgA = (ImageView) findViewById(R.id.imageanimal);
			imgN = (ImageView) findViewById(R.id.imagenature);
			imgE = (ImageView) findViewById(R.id.imageevents);
			imgL = (ImageView) findViewById(R.id.imagelandscapes);
			imgH = (ImageView) findViewById(R.id.imagehumor);

			gridView = (GridView) findViewById(R.id.gridView1);
			assetManager = getAssets();

			// Only the selected icon is set here; the others keep their layout drawables. A
			// PageView outside 0–4 leaves BasicList null, and null is handed to the adapter as is.
			if (PageView == 0) {
				imgA.setImageResource(R.drawable.icon_1a);
				BasicList = assetManager.list("animals");
			} else if (PageView == 1) {
				imgE.setImageResource(R.drawable.icon_5a);
				BasicList = assetManager.list("evants");
			} else if (PageView == 2) {
				imgL.setImageResource(R.drawable.places_icon_1);
				BasicList = assetManager.list("landscapes");
			} else if (PageView == 3) {
				imgN.setImageResource(R.drawable.nature_icons_1);
				BasicList = assetManager.list("new_im");
			} else if (PageView == 4) {
				imgH.setImageResource(R.drawable.icon_4a);
				BasicList = assetManager.list("humor");

				Log.v("Humor Clicked",
						"---------------------------------------");
			}

			// The same weight resource value is passed to every ImageAdapter built in this class.
			weight = getResources().getInteger(R.integer.weigth);

			adapter = new ImageAdapter(GridLayout.this, BasicList, PageView,
					weight);

			gridView.setAdapter(adapter);

			// Cleared after use; Button_Click fetches the AssetManager again each time.
			assetManager = null;

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					// position indexes BasicList, so a receiver needs both PageView and Image to
					// find the file.
					if (tag != null) {

						Intent returnIntent = new Intent();
						returnIntent.putExtra("PageView", PageView);
						returnIntent.putExtra("Image", position);
						returnIntent.putExtra("Boolean", true);
						setResult(RESULT_OK, returnIntent);
						finish();
					} else {

						intent = new Intent(GridLayout.this, SetBackground.class);
						intent.putExtra("PageView", PageView);
						intent.putExtra("Image", position);
						startActivity(intent);
					}
					Log.e("Click", "GridView CLICK");
				}
			});

		} catch (Exception e) {
			Log.v("Not Going to the Grid Loop", e.toString());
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

	/**
	 * Chooses its action from the clicked view's id. For the five category icons it updates
	 * PageView, BasicList and the icon highlights, then always rebuilds the grid adapter from the
	 * current values.
	 */
	public void Button_Click(View v) {

		assetManager = getAssets();

		try {

			if (v.getId() == R.id.imageanimal) {
				PageView = 0;
				BasicList = assetManager.list("animals");
				imgA.setImageResource(R.drawable.icon_1a);
				imgE.setImageResource(R.drawable.icon_5);
				imgL.setImageResource(R.drawable.places_icon);
				imgN.setImageResource(R.drawable.nature_icons);
				imgH.setImageResource(R.drawable.icon_4);

			} else if (v.getId() == R.id.imageevents) {
				PageView = 1;
				BasicList = assetManager.list("evants");
				imgA.setImageResource(R.drawable.icon_1);
				imgE.setImageResource(R.drawable.icon_5a);
				imgL.setImageResource(R.drawable.places_icon);
				imgN.setImageResource(R.drawable.nature_icons);
				imgH.setImageResource(R.drawable.icon_4);

			} else if (v.getId() == R.id.imagelandscapes) {
				PageView = 2;
				BasicList = assetManager.list("landscapes");
				imgA.setImageResource(R.drawable.icon_1);
				imgE.setImageResource(R.drawable.icon_5);
				imgL.setImageResource(R.drawable.places_icon_1);
				imgN.setImageResource(R.drawable.nature_icons);
				imgH.setImageResource(R.drawable.icon_4);

			} else if (v.getId() == R.id.imagenature) {
				PageView = 3;
				BasicList = assetManager.list("new_im");
				imgA.setImageResource(R.drawable.icon_1);
				imgE.setImageResource(R.drawable.icon_5);
				imgL.setImageResource(R.drawable.places_icon);
				imgN.setImageResource(R.drawable.nature_icons_1);
				imgH.setImageResource(R.drawable.icon_4);

			} else if (v.getId() == R.id.imagehumor) {
				PageView = 4;
				BasicList = assetManager.list("humor");
				imgA.setImageResource(R.drawable.icon_1);
				imgE.setImageResource(R.drawable.icon_5);
				imgL.setImageResource(R.drawable.places_icon);
				imgN.setImageResource(R.drawable.nature_icons);
				imgH.setImageResource(R.drawable.icon_4a);

			} else if (v.getId() == R.id.imageuploadbg) {

				// 24 is the permission request code and must match the check in the callback; the
				// gallery is opened only when that request is granted.
				PermissionUtils.requestPermission(this, 24,
						new PermissionUtils.OnRequestedPermissionListener() {

							@Override
							public void onPermissionResult(
									int responsePermission, boolean result) {
								if (responsePermission == 24
										&& result) {
									new AISCommon(GridLayout.this)
											.getImageFromGallery(GALLERY);
								}
							}
						});
			} else if (v.getId() == R.id.btnBack) {
				onBackPressed();
			}

			// Runs after every branch, including upload and back, so in those cases the grid is
			// rebuilt with unchanged PageView and BasicList.
			adapter = new ImageAdapter(GridLayout.this, BasicList, PageView,
					weight);

			gridView.invalidateViews();
			gridView.setAdapter(adapter);
		} catch (Exception e) {
			Log.v("Not Called on click", e.toString());

		}
		assetManager = null;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == GALLERY && resultCode == RESULT_OK) {
			// The picked image's URI, passed on unchanged.
			Uri selectedImageUri = data.getData();

			// Same split as the grid click, but the extras are "selectedImageUri" and "Gal"
			// instead of PageView and Image.
			if (tag != null) {

				Intent returnIntent = new Intent();
				returnIntent.putExtra("selectedImageUri", selectedImageUri);
				returnIntent.putExtra("Gal", "Gal");

				setResult(RESULT_OK, returnIntent);
				finish();

			} else {
				Intent i = new Intent(GridLayout.this, SetBackground.class);
				i.putExtra("selectedImageUri", selectedImageUri);
				startActivity(i);

			}

		}
	}

	/**
	 * Resolves a URI to a file path through the MediaStore DATA column; a null uri gives null, and
	 * a null cursor falls back to uri.getPath().
	 */
	public String getPath(Uri uri) {
		String path = null;
		if (uri != null) {

			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, projection, null,
					null, null);
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// With no row, the path stays null.
				if (cursor.moveToFirst())
					path = cursor.getString(column_index);
				cursor.close();
			} else
				path = uri.getPath();
		}

		return path;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refills the ad layout each time the screen returns to the foreground.
		loadAd();
	}

}
