/*
 * Lets the user cut a figure out of a picture in one of two modes: drawing a crop outline in a
 * SomeView, or rubbing pixels away in a WScratchView. LoadImages picks the source bitmap, and
 * post() waits for layout, fits it to the screen and stores the fitted copy as the reset image.
 * Button_Click moves the current picture between the modes through the static bm and
 * SomeView.giveBitmap(), and undo pops snapshots that other code pushes through bmpimage. Done
 * checks that something is still visible, passes bm to ImageEdit and saves it in the background.
 * It then either opens ImageEdit or returns RESULT_OK, depending on whether a "Tag" extra came in.
 */
package com.zaltefen.photocrop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltefen.application.AdApplication;
import com.zaltefen.photocrop.custom.WScratchView;
import com.aispermission.PermissionUtils;
import com.arthisoftlib.AISCommon;
import com.arthisoftlib.ArthisoftActivity;
import com.bribedor.photocrop.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CropErase extends ArthisoftActivity {

	/**
	 * These views are static because the static enable() must reach them; they always refer to the
	 * views of the most recently created instance.
	 */
	static ImageView image, imageUndo, imageReset;
	ImageView imageCrop, imageErase, imageDone,
			btnBack, imagecroptutorial, imageframe;
	SeekBar seekOffset, seekRadius;
	public static LinearLayout llcrop, llscratch, offset;
	/**
	 * removepath and removepathget record whether the top undo snapshot must be dropped on the
	 * next switch back to erase mode; see the erase branch of Button_Click.
	 */
	boolean clicked = true, on = true, setbitmap = true, removepath = true,
			removepathget = false, onetimerun = false;
	public WScratchView scratchView;
	String selectedImagePath, ImagePath, selectImagePath, Tag;
	/**
	 * bm carries the working picture between modes and from other screens (setBitmapImage); bmp is
	 * the loaded source; tempbmp is the fitted source that Reset restores.
	 */
	static Bitmap bm, bmp, bgimage, tempbmp, bmpresize;
	Uri selectedImage;
	/**
	 * Used as an undo stack: both undo branches take the last entry, and bmpimage appends to it;
	 * being static, it outlives the activity unless cleared.
	 */
	static ArrayList<Bitmap> redo = new ArrayList<Bitmap>();
	/**
	 * The two defaults equal the slider mappings at progress 0 and 30; size holds screen pixels
	 * and is used to size the tutorial dialog.
	 */
	public static int seek_distance = 120, seek_value = 40, size[];
	static int c = 0, i = 0;
	int displaywidth, displayheight;
	static boolean touchstart = true;
	float ratio, imgRatio, width, height;
	File file;
	AdApplication app;
	RelativeLayout CropEraselayout;
	int Counter;
	float DialogW, DialogH;
	Paint paint;
	int[] location = new int[2];

	/**
	 * Used only for the tutorial image: power-of-two subsampling and RGB_565 keep its memory
	 * small.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	/**
	 * Stack sizes saved at mode switches and on crop undo, compared in the erase branch to decide
	 * whether to drop a snapshot.
	 */
	int redosize = 0, pathsizeErase = 0, pathsizeCrop = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		size = new AISCommon(this).getScreenSizeInPixels();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		displaywidth = metrics.widthPixels;
		displayheight = metrics.heightPixels;
		int densityDpi = metrics.densityDpi;

		// Only low, medium and high densities shorten the height (by 24, 32 or 48 px); any other
		// density keeps the full height, which later sets the scratch view's centre point.
		switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			Log.i("display", "low");
			displayheight = metrics.heightPixels - 24;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			Log.i("display", "medium/default");
			displayheight = metrics.heightPixels - 32;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			Log.i("display", "high");
			displayheight = metrics.heightPixels - 48;
			break;
		default:
			Log.i("display", "Unknown density");
			break;
		}
		setContentView(R.layout.layout_cropnerase_activity);

		app = (AdApplication) getApplication();

		Typeface face = Typeface.createFromAsset(getAssets(),
				"text/PrestigeEliteStd-Bd.otf");

		((TextView) findViewById(R.id.textView1)).setTypeface(face);
		((TextView) findViewById(R.id.tvoffset)).setTypeface(face);
		((TextView) findViewById(R.id.tvsize)).setTypeface(face);

		offset = (LinearLayout) findViewById(R.id.offsetlayout);
		imageframe = (ImageView) findViewById(R.id.scratchframe);
		imageCrop = (ImageView) findViewById(R.id.imageCropCrop);
		imageErase = (ImageView) findViewById(R.id.imageCropErase);
		imageDone = (ImageView) findViewById(R.id.imageCropDone);
		imageUndo = (ImageView) findViewById(R.id.imageCropUndo);
		imageReset = (ImageView) findViewById(R.id.imageCropReset);
		imagecroptutorial = (ImageView) findViewById(R.id.imageCropTutorials);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		image = (ImageView) findViewById(R.id.image);
		seekOffset = (SeekBar) findViewById(R.id.seekBar1);
		seekRadius = (SeekBar) findViewById(R.id.seekBar2);
		scratchView = new WScratchView(getApplicationContext());
		llscratch = (LinearLayout) findViewById(R.id.llScratch);
		llcrop = (LinearLayout) findViewById(R.id.llCrop);
		CropEraselayout = (RelativeLayout) findViewById(R.id.CropEraselayout);

		// When the check fails the activity finishes at once, skipping all view and image setup.
		if (!PermissionUtils.checkPermission(24, CropErase.this)) {
			finish();
		} else {
			// The undo stack starts empty, so undo and reset begin dimmed and disabled.
			disable();
			llcrop.setVisibility(View.INVISIBLE);
			Tag = getIntent().getStringExtra("Tag");
			LoadImages();
			imageErase.setImageResource(R.drawable.icon_12a);
			// Progress 30 maps to a radius value of 40 through the +10 below, matching seek_value.
			seekRadius.setProgress(30);
			seekRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// The +10 keeps the value at 10 or above even at progress 0.
					scratchView.setSeekValue(progress + 10, CropErase.this);
				}
			});
			seekOffset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// The +120 makes progress 0 give 120, the same as the seek_distance default.
					scratchView.setSeekDistance(progress + 120, CropErase.this);
				}
			});
			// With no Tag, post() runs a second time after three seconds; LoadImages has already
			// called it once.
			if (Tag == null) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						Log.v("Post Called from Thread",
								"--------------");
						post();
					}
				}, 3000);

			}
		}
	}

	void loadAd() {
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
		app.setAdToLayout(adLayout, this);
		app.setOnAdLoadedListener(new AdApplication.AdLoadedListener() {
			public void onAdLoaded(boolean isAdLoaded) {
			}
		});
	}

	public void LoadImages() {
		try {

			selectedImagePath = getIntent().getStringExtra("selectedImagePath");

			selectedImage = (Uri) getIntent().getParcelableExtra(
					"selectedImageuri");

			// Without a Tag, a bitmap preset in bm wins; otherwise it decodes from the Uri when no
			// path is given, or loads the path and applies EXIF rotation. With a Tag, bm is taken
			// as is, even if null.
			if (Tag == null) {
				if (bm == null) {
					if (selectedImagePath == null) {
						InputStream is = this.getContentResolver()
								.openInputStream(selectedImage);
						bmp = BitmapFactory.decodeStream(is);
						is.close();
						AdApplication.bmpclipart = bmp;
					} else {
						Log.v("Selected", selectedImagePath);
						bmp = ImageLoader.getInstance().loadImageSync(
								selectedImagePath);
						bmp = getRotatedBitmap(Uri.parse(selectedImagePath).getPath(), bmp);
						AdApplication.bmpclipart = bmp;
					}
				} else {
					Log.v("Bitmpa Got From ImageEdit",
							"---------------------------------");
					bmp = bm;
				}
				// Clearing the static field means a later launch will not reuse this picture; bmp
				// now holds it.
				bm = null;
			} else {
				bmp = bm;
				bm = null;
			}

		} catch (Exception e) {
			Log.e("Getting Bitmap", e.toString());
		}

		// post() only queues work that runs after layout, so adding the scratch view below still
		// happens first.
		post();
		
		scratchView.setSeekDistance(seek_distance, this);
		scratchView.setSeekValue(seek_value, this);
		llscratch.addView(scratchView);
	}

	public void Button_Click(View v) {

		// Entering crop mode records the stack size in pathsizeErase and arms removepath for the
		// next return to erase mode.
		if (v.getId() == R.id.imageCropCrop) {
			removepath = true;
			redosize = 0;
			pathsizeErase = redo.size();
			imageErase.setClickable(true);
			scratchView.removePoint();
			imageCrop.setImageResource(R.drawable.icon_20a);
			imageErase.setImageResource(R.drawable.icon_12);

			clicked = true;

			// Coming from erase mode, the scratch view is rendered into bm and removed, so the
			// crop view starts from the erased result.
			if (!(llcrop.getVisibility() == View.VISIBLE)) {
				Log.v("LLCROP", "BITMAP FROM SCRATCH");
				bm = loadBitmapFromView(scratchView);
				llscratch.removeAllViews();
				llscratch.setVisibility(View.GONE);
			}

			llcrop.removeAllViews();

			if (setbitmap) {

				setbitmap = false;
			}

			llcrop.addView(new SomeView(this, bm));
			llcrop.setVisibility(View.VISIBLE);
			offset.setVisibility(View.INVISIBLE);
			// Crop stays unclickable until Erase is pressed, so this branch cannot run twice in a
			// row.
			imageCrop.setClickable(false);

		} else if (v.getId() == R.id.imageCropUndo) {
			imageDone.setClickable(true);
			// Erase undo: the view is reset, and the newest snapshot becomes its bitmap and is
			// removed from the stack.
			if (llscratch.getVisibility() == View.VISIBLE) {
				scratchView.resetView();
				scratchView.setScratchAll(false);
				if (redo.size() >= 1) {
					llscratch.removeAllViews();
					Bitmap b = Bitmap.createBitmap(redo.get(redo.size() - 1));
					redo.remove(redo.size() - 1);
					scratchView.setScratchBitmap(b);
					llscratch.addView(scratchView);
					if (redo.size() == 0) {
						disable();
					}
				}
			} else if (llcrop.getVisibility() == View.VISIBLE) {
				// If a previous crop undo saved redosize and the stack has since grown past it,
				// the newest entry is dropped first and removepathget is set. Example: redosize 3,
				// size 4 → drop to 3; then redosize = 3, the entry at index 2 is shown, size 2.
				if (redo.size() >= 1) {
					llcrop.removeAllViews();
					
					if (redosize != 0) {
						if (redosize < redo.size()) {
							redo.remove(redo.size() - 1);
							removepathget = true;
						}
					}

					redosize = redo.size();
					Bitmap b = Bitmap.createBitmap(redo.get(redo.size() - 1));
					redo.remove(redo.size() - 1);
					llcrop.addView(new SomeView(this, b));

					// Undo and reset are dimmed once nothing is left to pop; enable() re-arms them
					// from outside.
					if (redo.size() == 0) {
						disable();
					}
				}
			}
		} else if (v.getId() == R.id.imageCropReset) {
			// Reset empties the stack and restores tempbmp, the fitted source from post(); in crop
			// mode bm also becomes that image.
			imageDone.setClickable(true);
			if (llscratch.getVisibility() == View.VISIBLE) {
				redo.clear();
				scratchView.resetView();
				scratchView.setScratchAll(false);
				llscratch.removeAllViews();
				scratchView.setScratchBitmap(tempbmp);
				llscratch.addView(scratchView);
			} else if (llcrop.getVisibility() == View.VISIBLE) {
				redo.clear();
				llcrop.removeAllViews();
				llcrop.addView(new SomeView(this, tempbmp));
				bm = tempbmp;
			}
			disable();
		} else if (v.getId() == R.id.imageCropErase) {
			imageCrop.setClickable(true);
			llcrop.setVisibility(View.GONE);
			// The scratch view is centred on the screen midpoint, using the density-adjusted
			// height.
			scratchView.show(displaywidth / 2, displayheight / 2);

			pathsizeCrop = redo.size();
			clicked = true;
			imageErase.setImageResource(R.drawable.icon_12a);
			imageCrop.setImageResource(R.drawable.icon_20);
			onetimerun = true;

			// The first test drops the top snapshot when the stack size changed during crop mode
			// but equals what the last crop undo saw; it also clears removepath, so at most one
			// entry is dropped here.
			if (redo.size() >= 1 && removepathget) {
				if (pathsizeErase != pathsizeCrop
						&& redosize == pathsizeCrop) {
					redo.remove(redo.size() - 1);
					removepathget = false;
					removepath = false;
				}

				if (removepath) {
					redo.remove(redo.size() - 1);
					removepath = false;
				}
			}

			// bm is non-null only when crop mode set it; if SomeView's bitmap is still that same
			// object, no crop was made and bm is used, otherwise the crop result is.
			if (bm != null) {

				scratchView.resetView();
				scratchView.setScratchAll(false);
				bgimage = SomeView.giveBitmap();

				if (bm == bgimage) {
					scratchView.setScratchBitmap(bm);
				} else {
					Log.v("Changes Done", "-------------------------------------");
					scratchView.setScratchBitmap(bgimage);
				}
				llscratch.addView(scratchView);

			}
			llscratch.setVisibility(View.VISIBLE);
			offset.setVisibility(View.VISIBLE);
			imageErase.setClickable(false);
		} else if (v.getId() == R.id.imageCropDone) {
			// Done is disabled at once so a second tap cannot start another save.
			imageDone.setClickable(false);
			offset.setVisibility(View.INVISIBLE);
			// The bitmap comes from the crop view in crop mode, and otherwise from rendering the
			// scratch view after removePoint.
			if (llcrop.getVisibility() == View.VISIBLE) {
				bm = SomeView.giveBitmap();
			} else {
				scratchView.removePoint();
				scratchView.invalidate();
				bm = loadBitmapFromView(scratchView);
			}
			// The trimmed result only tests that bm has at least one visible pixel; bm itself,
			// untrimmed, is passed on and saved.
			if (CropBitmapTransparency(bm) != null) {
				imageDone.setImageResource(R.drawable.icon_23a);
				ImageEdit.setBitmap(bm);
				saveimage save = new saveimage();
				save.execute();
				redo.clear();
			}
			else {
				// The offset panel was hidden above, so it is restored only when erase mode is
				// showing.
				if (llscratch.getVisibility() == View.VISIBLE) {
					offset.setVisibility(View.VISIBLE);
				}
				Toast t = Toast.makeText(getApplicationContext(),
						"No Image", Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
		} else if (v.getId() == R.id.btnBack) {
			onBackPressed();
		} else if (v.getId() == R.id.imageCropTutorials) {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.layout_tutorial);
			Bitmap bittutorial = ImageLoader.getInstance().loadImageSync(
					"assets://tutorial/"
							+ getResources().getString(R.string.Tutorial),
					options);
			ImageView img = (ImageView) dialog
					.findViewById(R.id.imagetutorial);
			img.setImageBitmap(bittutorial);

			ImageView Close = (ImageView) dialog.findViewById(R.id.Close);
			Close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());

			// The dialog is capped at 4/5 of the screen, then one side shrinks to the image's
			// aspect. Example: screen 1080×1920 → 864×1536; a 1000×500 image (ratio 2 > 0.5625)
			// gives height 864·500/1000 = 432.
			float  holdW = size[0] - (size[0] / 5);
			float  holdH = size[1] - (size[1] / 5);

			float imgRet = bittutorial.getWidth() * 1.0f
					/ bittutorial.getHeight();
			float holdRet = holdW / holdH;

			if (imgRet > holdRet) {
				// width
				holdH = (holdW * bittutorial.getHeight())
						/ bittutorial.getWidth();
			} else {
				// height
				holdW = (bittutorial.getWidth() * holdH)
						/ bittutorial.getHeight();
			}

			lp.width = (int) (holdW);
			lp.height = (int) (holdH);
			dialog.show();
			// Attributes are applied after show() so the window size takes effect on the shown
			// dialog.
			dialog.getWindow().setAttributes(lp);

		}
	}

	public static Bitmap loadBitmapFromView(View v) {

		Bitmap b;

		// An unmeasured view is measured and laid out at the origin before drawing; otherwise it
		// draws at its current size. ARGB_8888 keeps alpha, so erased areas stay transparent.
		if (v.getMeasuredHeight() <= 0) {
			v.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			b = Bitmap.createBitmap(v.getMeasuredWidth(),
					v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

			Canvas c = new Canvas(b);

			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			v.draw(c);
		} else {
			b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
					Bitmap.Config.ARGB_8888);

			Canvas c = new Canvas(b);
			v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			v.draw(c);
		}

		return b;
	}

	public Bitmap CropBitmapTransparency(Bitmap sourceBitmap) {
		// Min starts at the size and max at -1, so with no pixel of alpha above 0, max stays below
		// min and null is returned. Example: a 10×10 bitmap opaque only at (3,4) and (6,8) gives a
		// 4×5 crop from (3,4). Every pixel is read with getPixel.
		int minX = sourceBitmap.getWidth();
		int minY = sourceBitmap.getHeight();
		int maxX = -1;
		int maxY = -1;
		for (int y = 0; y < sourceBitmap.getHeight(); y++) {
			for (int x = 0; x < sourceBitmap.getWidth(); x++) {
				int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
				if (alpha > 0) // pixel is not transparent
				{
					if (x < minX)
						minX = x;
					if (x > maxX)
						maxX = x;
					if (y < minY)
						minY = y;
					if (y > maxY)
						maxY = y;
				}
			}
		}
		if ((maxX < minX) || (maxY < minY))
			return null; // Bitmap is entirely transparent

		// crop bitmap to non-transparent area and return:
		return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1,
				(maxY - minY) + 1);
	}

	public static void setBitmapImage(Bitmap b) {
		bm = b;
	}

	/**
	 * Null snapshots are ignored, so every entry on the stack can be popped and drawn.
	 */
	public static void bmpimage(Bitmap bmp) {
		if (bmp != null) {
			redo.add(bmp);
		}
	}

	/**
	 * Yes clears the undo stack and the static bitmaps; only without a Tag does it open
	 * SetBackground, and in both cases the activity finishes. The dialog cannot be dismissed
	 * without choosing.
	 */
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.DialogGoBack))
				.setTitle(R.string.App)
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.Yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								clicked = false;
								redo.clear();
								bmp = null;
								bm = null;
								tempbmp = null;
								if (Tag == null) {
									Intent i = new Intent(CropErase.this,
											SetBackground.class);
									startActivity(i);
								}
								CropErase.this.finish();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.No),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * This returns null when path is null, and the bitmap as it is when ExifInterface throws an
	 * IOException. Orientations other than 90, 180 and 270 give an unrotated copy.
	 */
	private Bitmap getRotatedBitmap(String path, Bitmap bitmap) {
		Bitmap rotatedBitmap = null;
		Matrix m = new Matrix();
		ExifInterface exif = null;
		try {

			if (path != null) {
				exif = new ExifInterface(path);
			}

			if (exif != null) {
				switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_UNDEFINED)) {

				case ExifInterface.ORIENTATION_ROTATE_90:
					// For 90 and 270 the width and height swap, e.g. 4000×3000 becomes 3000×4000.
					m.preRotate(90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					m.preRotate(180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					m.preRotate(270);
					break;
				default:

					break;
				}
				rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), m, true);
			}
		} catch (IOException e) {
			e.printStackTrace();
			rotatedBitmap = bitmap;
		}
		if (rotatedBitmap == null) {
			Log.e("-----------------------------",
					"-----------------Bitmap_Null--------------------");
		}
		return rotatedBitmap;
	}

	/**
	 * Example: 10 dp at density 3.0 gives 30 px.
	 */
	public static float dpToPx(Context context, float valueInDp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return valueInDp * metrics.density;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The ad is attached again on every resume; the loaded listener does nothing.
		loadAd();
	}

	/**
	 * Static so other classes can call it; an alpha of 255 shows the buttons fully, against 60 in
	 * disable().
	 */
	public static void enable() {
		imageReset.setAlpha(255);
		imageUndo.setAlpha(255);
		imageUndo.setEnabled(true);
		imageReset.setEnabled(true);
	}

	public void disable() {
		imageUndo.setAlpha(60);
		imageReset.setAlpha(60);
		imageUndo.setEnabled(false);
		imageReset.setEnabled(false);
	}

	private class saveimage extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		File file;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is not cancelable, so the user waits for the write to finish.
			progressDialog = ProgressDialog.show(CropErase.this, getResources()
					.getString(R.string.PlzWait)
					+ "...", getResources().getString(R.string.SendingImage)
					+ "...", false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Writes the static bm as a PNG to a fixed name in a folder on external storage,
			// replacing any earlier file; PNG ignores the quality of 100, and write errors are
			// only printed.
			String root = Environment.getExternalStorageDirectory().toString();
			File myDir = new File(root + "/CutmeinTemp");
			myDir.mkdirs();
			String fname = "Image.png";
			file = new File(myDir, fname);
			Log.e("File Path", file.toString());
			if (file.exists())
				file.delete();
			try {
				FileOutputStream out = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.v("-----------------", Environment
					.getExternalStorageDirectory().getPath());
			// The file is deleted as soon as the write finishes.
			file.delete();
			// The cut-out has been handed over, so the next launch loads its own image.
			bm = null;
			// Without a Tag the editor is opened; with one, RESULT_OK goes back to the caller; the
			// progress dialog is dismissed after finish() in both cases.
			if (Tag == null) {
				Intent i = new Intent(CropErase.this, ImageEdit.class);
				startActivity(i);
				CropErase.this.finish();
			} else {
				Intent i = new Intent();
				setResult(RESULT_OK, i);
				CropErase.this.finish();

			}
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	void post() {
		// Posted so the layout has been measured before its size is read
		CropEraselayout.post(new Runnable() {
			public void run() {

				// When the layout is wider than the image, the height is fitted, otherwise the
				// width. Example: a 1080×1600 layout (0.675) and a 3000×4000 image (0.75) give
				// 1080×1440.
				ratio = CropEraselayout.getWidth() * 1.0f
						/ CropEraselayout.getHeight();

				Log.e("Main Layout", CropEraselayout.getWidth() + ":"
						+ CropEraselayout.getHeight());

				if (bmp != null) {

				imgRatio = bmp.getWidth() * 1.0f / bmp.getHeight();

				Log.v("Ratio of Linear View in CropErase", ratio + "");
				Log.v("Ratio of Image in CropErase", imgRatio + "");

				if (ratio > imgRatio) {
					height = CropEraselayout.getHeight();
					width = (height * bmp.getWidth()) / bmp.getHeight();
				} else {
					width = CropEraselayout.getWidth();
					height = (width * bmp.getHeight()) / bmp.getWidth();
				}

				Log.v("New Bitmap in CropErase", width + ":" + height + "");

				// The bitmap is 10 dp smaller on each axis than its containers, e.g. 1050×1410
				// inside 1080×1440 at density 3.
				bmpresize = Bitmap.createScaledBitmap(bmp, (int) (width - dpToPx(
						CropErase.this, 10)), (int) (height - dpToPx(
						CropErase.this, 10)), false);

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						(int) width, (int) height);

				params.gravity = Gravity.CENTER;

				// Both mode containers and the frame get the fitted size, so either mode lines up
				// with the frame.
				llscratch.setLayoutParams(params);
				llcrop.setLayoutParams(params);
				RelativeLayout.LayoutParams paramframe = new RelativeLayout.LayoutParams(
						(int) width, (int) height);

				paramframe.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				imageframe.setLayoutParams(paramframe);

				llscratch.getLocationOnScreen(location);

				scratchView.setScratchBitmap(bmpresize);
				// The fitted copy becomes the reset image, and DialogW/DialogH keep the fitted
				// size.
				tempbmp = bmpresize;
				scratchView.invalidate();
				llcrop.invalidate();
				llscratch.invalidate();
				imageframe.invalidate();
				DialogH = height;
				DialogW = width;

				}

			}
		});
	}

}
