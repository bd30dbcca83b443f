/*
 * Runs the editing screen, where a RelativeLayout holds the background image and the stacked
 * clip-art views. Static fields carry bitmaps and asset choices in from CropErase and
 * SetBackground. onCreate shows AdApplication.bmp if it is set, else the asset named by PageView
 * and position, then adds the cut-out held in bitmap as a GalleryClipArt. Every clip art goes
 * through add, which wires its click to select; select keeps a single selection in the static
 * selected field and hides the handles of the rest. Button_Click dispatches on the view id, and
 * onActivityResult applies gallery, erase and background results by request code.
 */
package com.zaltefen.photocrop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.aispermission.PermissionUtils;
import com.arthisoftlib.AISCommon;
import com.arthisoftlib.ArthisoftActivity;
import com.bribedor.photocrop.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zaltefen.application.AdApplication;
import com.zaltefen.photocrop.adapter.ImageAdapter;
import com.zaltefen.photocrop.custom.ClipArt;
import com.zaltefen.photocrop.custom.GalleryClipArt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The editor: the background with the cut-out on it as a GalleryClipArt, stickers as ClipArt.
 * A touch selects a clip art; Flip, Colour and Erase act on the selected one.
 */
public class ImageEdit extends ArthisoftActivity {

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them, so they must
	 * stay distinct.
	 */
	static final int GALLERY = 1, ERASE = 2, BACKGROUND = 3;
	/**
	 * Static so CropErase can set it while this activity is off screen; it is read in onCreate and
	 * again after an ERASE result.
	 */
	static Bitmap bitmap;
	/**
	 * The category index into ImageAdapter.FOLDERS and the file index in that folder; both default
	 * to 0, so without a call to SetBackground the first listed asset of the first folder is
	 * shown.
	 */
	static int position, PageView;
	/**
	 * The clip art that Flip, Colour and Erase act on, or null for none; it is static so that
	 * Count can clear it.
	 */
	static View selected;
	RelativeLayout transition;
	ImageView imagebg;

	/** CropErase hands the cut-out here. */
	public static void setBitmap(Bitmap b) {
		bitmap = b;
	}

	/** SetBackground hands the chosen asset here. */
	public static void SetBackground(int position, int PageView) {
		ImageEdit.position = position;
		ImageEdit.PageView = PageView;
	}

	/** A clip art removed itself, so nothing is selected. */
	public static void Count() {
		selected = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_image_edit);
		transition = (RelativeLayout) findViewById(R.id.transition);
		imagebg = (ImageView) findViewById(R.id.imagebg);
		// A tap on the layout outside any clip art clears the selection and hides every handle.
		transition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(null);
			}
		});
		// A shared bitmap from SetBackground takes precedence over the asset indices.
		if (AdApplication.bmp != null) {
			imagebg.setImageBitmap(AdApplication.bmp);
		} else {
			showAsset(PageView, position);
		}
		// add ends by selecting the new view, so the cut-out starts as the selection.
		GalleryClipArt cutout = new GalleryClipArt(this);
		cutout.setBitmap(bitmap);
		add(cutout);
	}

	/**
	 * Resolves the file by listing the folder and indexing that list; for example PageView 4 and
	 * position 1 give the second name listed under FOLDERS[4]. An IOException from the listing is
	 * only logged, and the background stays as it was.
	 */
	void showAsset(int PageView, int position) {
		try {
			String folder = ImageAdapter.FOLDERS[PageView];
			ImageLoader.getInstance().displayImage("assets://" + folder + "/"
					+ getAssets().list(folder)[position], imagebg);
		} catch (IOException e) {
			Log.e("Background", e.toString());
		}
	}

	/**
	 * The view joins the layout before select walks the children, so select skips it as the
	 * selection and calls disableAll on every other clip art.
	 */
	void add(View clipart) {
		transition.addView(clipart);
		clipart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(v);
			}
		});
		select(clipart);
	}

	/** Hides the handles of every clip art but the one given, which becomes the selection. */
	void select(View clipart) {
		// Only ClipArt and GalleryClipArt children are touched; when clipart is null none is
		// skipped, so every one loses its handles.
		for (int i = 0; i < transition.getChildCount(); i++) {
			View child = transition.getChildAt(i);
			if (child == clipart) {
				continue;
			}
			if (child instanceof ClipArt) {
				((ClipArt) child).disableAll();
			} else if (child instanceof GalleryClipArt) {
				((GalleryClipArt) child).disableAll();
			}
		}
		selected = clipart;
	}

	public void Button_Click(View v) {
		if (v.getId() == R.id.btnSticker) {
			try {
				// Sticker names are the file names in the shapes asset folder; the tapped name
				// goes to ClipArt.setImage.
				final String[] shapes = getAssets().list("shapes");
				new AlertDialog.Builder(this).setItems(shapes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ClipArt clipart = new ClipArt(ImageEdit.this);
								clipart.setImage(shapes[which]);
								add(clipart);
							}
						}).show();
			} catch (IOException e) {
				Log.e("Stickers", e.toString());
			}
		} else if (v.getId() == R.id.btnPhoto) {
			// 24 is the code the listener checks; the gallery opens only when that code comes back
			// granted, and its result returns under GALLERY.
			PermissionUtils.requestPermission(this, 24,
					new PermissionUtils.OnRequestedPermissionListener() {
						@Override
						public void onPermissionResult(int responsePermission,
								boolean isPermissionGranted) {
							if (responsePermission == 24 && isPermissionGranted)
								new AISCommon(ImageEdit.this)
										.getImageFromGallery(GALLERY);
						}
					});
		} else if (v.getId() == R.id.btnBackground) {
			// With Tag set, GridLayout returns the choice as a result and finishes rather than
			// starting SetBackground.
			Intent i = new Intent(this, GridLayout.class);
			i.putExtra("Tag", "Tag");
			startActivityForResult(i, BACKGROUND);
		} else if (v.getId() == R.id.btnSave) {
			save();
		} else if (v.getId() == R.id.btnFlip) {
			// With no selection nothing happens, since neither instanceof matches null.
			if (selected instanceof ClipArt) {
				((ClipArt) selected).setFlip();
			} else if (selected instanceof GalleryClipArt) {
				((GalleryClipArt) selected).setFlip();
			}
		} else if (v.getId() == R.id.btnColor && selected != null) {
			pickColor();
		} else if (v.getId() == R.id.btnErase && selected != null) {
			// The selected one goes through CropErase again, which hands back through setBitmap.
			CropErase.setBitmapImage(selected instanceof ClipArt ? ((ClipArt) selected)
					.getBitmap() : ((GalleryClipArt) selected).getBitmap());
			// With Tag set, CropErase finishes with RESULT_OK and returns here instead of starting
			// a new editor.
			Intent i = new Intent(this, CropErase.class);
			i.putExtra("Tag", "Tag");
			startActivityForResult(i, ERASE);
		}
	}

	/**
	 * Entries come from the colors string array and are parsed by Color.parseColor, so each must
	 * be a form it accepts, such as #RRGGBB. The colour goes to whatever is selected when the
	 * entry is tapped.
	 */
	void pickColor() {
		final String[] colors = getResources().getStringArray(R.array.colors);
		new AlertDialog.Builder(this).setItems(colors,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int color = Color.parseColor(colors[which]);
						if (selected instanceof ClipArt) {
							((ClipArt) selected).setColor(color);
						} else if (selected instanceof GalleryClipArt) {
							((GalleryClipArt) selected).setColor(color);
						}
					}
				}).show();
	}

	void save() {
		// The selection is cleared first so that no handles appear in the saved picture.
		select(null);
		// The saved picture is the whole transition layout drawn into one bitmap.
		Bitmap picture = CropErase.loadBitmapFromView(transition);
		File dir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// The millisecond timestamp gives each save its own file name.
		File file = new File(dir, "Photo_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			Toast.makeText(this, file.getPath(), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Log.e("Save", e.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK leaves the screen unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == GALLERY) {
			GalleryClipArt clipart = new GalleryClipArt(this);
			clipart.setImage(data.getData().toString());
			add(clipart);
		} else if (requestCode == ERASE) {
			// The erased bitmap, put into bitmap through setBitmap by CropErase, replaces the
			// image of whichever clip art was selected when Erase was pressed.
			if (selected instanceof ClipArt) {
				((ClipArt) selected).setBitmap(bitmap);
			} else if (selected instanceof GalleryClipArt) {
				((GalleryClipArt) selected).setBitmap(bitmap);
			}
		} else if (requestCode == BACKGROUND) {
			// GridLayout marks a gallery pick with the Gal extra and puts the URI under
			// selectedImageUri; otherwise the PageView and Image extras name an asset, each
			// defaulting to 0.
			if (data.getStringExtra("Gal") != null) {
				Uri uri = data.getParcelableExtra("selectedImageUri");
				ImageLoader.getInstance().displayImage(uri.toString(), imagebg);
			} else {
				showAsset(data.getIntExtra("PageView", 0),
						data.getIntExtra("Image", 0));
			}
		}
	}
}
