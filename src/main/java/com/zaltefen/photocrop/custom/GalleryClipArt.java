/*
 * A selectable image overlay that the user drags, resizes and rotates by rewriting its own layout
 * params and rotation. Touching the image shows the delete, rotate, scale and ring controls,
 * brings the overlay to the front and starts a drag. The scale and rotate buttons resize or spin
 * the whole overlay around its centre. All three touch handlers share basex/basey, and each
 * ACTION_DOWN resets them, so every MOVE depends on the DOWN of the same gesture. Content arrives
 * through setBitmap or setImage, setColor tints it, and disableAll hides the controls again.
 */
package com.zaltefen.photocrop.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltefen.photocrop.ImageEdit;
import com.arthisoftlib.AISCommon;
import com.bribedor.photocrop.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GalleryClipArt extends RelativeLayout{
	
	Button btndel;
	ImageView image;
	Button btnrot,btnscl,imgring;
	int lbasex,lbasey,lpivx,lpivy;
	RelativeLayout layBg,transition;
	Activity cntx;
	RelativeLayout layGroup;
	public LayoutInflater mInflater;
	/**
	 * size[0]/4 is both the starting square side and the smallest width or height the scale handle
	 * allows.
	 */
	int[] size;
	int heightBmp, widthBmp;
	int addHeight;
	 float startDegree;

	 int basex,basey;	//Base x and y Co-Ordinates : For move, scale and rotate listeners
	 int basew,baseh;	//Base Width and Height : For Scaling
	 int pivx,pivy;		//Pivot x and y : For RotateListener
	 int margl,margt;
	 
	 public static int seek_distance = 120;
	 public static int seek_value = 30;
	 Bitmap bitmap;
	 /**
	  * Displayed images are subsampled by an integer factor, follow EXIF orientation and are
	  * cached in memory and on disk.
	  */
	 DisplayImageOptions options = new DisplayImageOptions.Builder()
     .resetViewBeforeLoading(true)
     .cacheInMemory(true)
     .cacheOnDisk(true)
     .considerExifParams(true)
     .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
     .bitmapConfig(Bitmap.Config.ARGB_8888)
     .build();
	 boolean flag = true;
	 InputStream is;
	
	public GalleryClipArt(Activity context) {
		super(context);
		this.cntx  = context;
	    
		size = new AISCommon(cntx).getScreenSizeInPixels();
		layGroup = this;
		
		basex = 0;				//Base x Co-Ordinate : For Scaling
	    basey = 0;				//Base y Co-Ordinate : For Scaling
        pivx = 0;				//Pivot x Co-Ordinate: For Rotating
        pivy = 0;               //Pivot Y Co-Ordinate: For Rotating
		
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.clipart, this, true);

		LayoutParams layoutParams = new LayoutParams(size[0]/4, size[0]/4);
		layGroup.setLayoutParams(layoutParams);

		transition = (RelativeLayout) cntx.findViewById(R.id.transition);
		transition.post(new Runnable() {
			public void run() {
				// The height is read in a posted runnable because it is only known after the
				// layout pass.
				addHeight = transition.getHeight();
			}
		});
		
		image = (ImageView) findViewById(R.id.image);
		image.setImageResource(R.drawable.background);
		// The tag holds the current tint colour, with 0 meaning untinted, and setColor replaces
		// it.
		image.setTag(0);
		
		btndel = (Button) findViewById(R.id.close);

		btnrot = (Button) findViewById(R.id.rotate);

		btnscl = (Button) findViewById(R.id.zoom);

		imgring = (Button) findViewById(R.id.outring);
		
		image.setVisibility(View.VISIBLE);

		image.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				

				LayoutParams layoutParams = (LayoutParams) layGroup.getLayoutParams();
				
				flag = true;

				switch ((event.getAction() & MotionEvent.ACTION_MASK)) {

				case MotionEvent.ACTION_DOWN:
					Log.v("Image On Click", "");
					layBg = (RelativeLayout) getParent();

					layGroup.performClick();

					btndel.setVisibility(Button.VISIBLE);
					btnrot.setVisibility(Button.VISIBLE);
					btnscl.setVisibility(Button.VISIBLE);
					imgring.setVisibility(Button.VISIBLE);

					layGroup.bringToFront();

					// The offset between the finger and the left margin keeps the grabbed point
					// under the finger: with margin 50 and raw x 80, basex is 30, so moving to x
					// 200 sets the margin to 170.
					basex = (int) (event.getRawX() - layoutParams.leftMargin);
					basey = (int) (event.getRawY() - layoutParams.topMargin);
					break;

				case MotionEvent.ACTION_MOVE:
					// Drag the clip art, keeping at least a third of it inside the parent

					int x_cord = (int) event.getRawX();
					int y_cord = (int) event.getRawY();

					// A new margin is accepted only while at least a third of the overlay stays
					// inside the parent. For a width of 300 it must lie between -200 and parent
					// width minus 100. Out of range, that axis stays where it is rather than being
					// clamped.
					if (x_cord - basex > -(layGroup.getWidth() * 2) / 3
							&& x_cord - basex < layBg.getWidth()	- layGroup.getWidth() / 3)
						layoutParams.leftMargin = x_cord - basex;
					
					if (y_cord - basey > -(layGroup.getHeight() * 2) / 3
							&& y_cord - basey < layBg.getHeight() - layGroup.getHeight() / 3)
						layoutParams.topMargin = y_cord - basey;
					
					// Large negative right and bottom margins stop RelativeLayout from shrinking
					// the view when it nears the far edges.
					layoutParams.rightMargin = -1000;
					layoutParams.bottomMargin = -1000;

					layGroup.setLayoutParams(layoutParams);

					break;
				}

				layGroup.invalidate();
				return true;
			}

		});

		btnscl.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int x_cord = (int) event.getRawX();
				int y_cord = (int) event.getRawY();
				
				LayoutParams layoutParams = (LayoutParams) layGroup.getLayoutParams();

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					// Scaling measures from the absolute touch point, size and margins captured
					// here.
					basex = x_cord;
					basey = y_cord;
					Log.i("On Click Base", basex + ":" + basey);
					basew = layGroup.getWidth();
			        baseh = layGroup.getHeight();
			        Log.v("Initial width and Height", layGroup.getWidth() + " " + layGroup.getHeight());
			        margl = layoutParams.leftMargin;
			        margt = layoutParams.topMargin;
					Log.v("Margin", layoutParams.leftMargin + ":" + layoutParams.topMargin);
					
					break;
				case MotionEvent.ACTION_MOVE:
					
					int currx = x_cord;
					int curry = y_cord;
					
					Log.v("X and Y Co-Ordinates", currx + ":" + curry);
					
					// This is the drag direction in degrees, normalised to 0–360.
					float angle =  (float) Math.toDegrees(Math.atan2(curry - basey, currx - basex));
					
					if (angle < 0) {
						angle += 360;
					}
					
					Log.i("Base Value", basex + ":" + basey);
					
					int changesW = currx - basex;
					int changesH = curry - basey;
					
					Log.e("Changes in Height and width", changesW + ":" + changesH);
					
					double distance = Math.sqrt((changesW * changesW) + (changesH * changesH));
					// The drag vector is re-expressed in the overlay's rotated axes. At rotation
					// 90, dragging 40 px straight down gives angle 90 - 90 = 0, so changesW is 40,
					// changesH is 0 and the width grows.
					changesW = (int) (distance * Math.cos(Math.toRadians((angle - layGroup.getRotation()))));
					changesH = (int) (distance * Math.sin(Math.toRadians((angle - layGroup.getRotation()))));
					
					Log.i("After Using Math Fun", changesW + ":" + changesH);
					
					// The change is doubled because the margin also moves back by it, so the
					// overlay grows equally on both sides. A base of 200 with a change of 30 gives
					// 260, the left margin drops by 30 and the centre stays put.
					int width  = basew + (2 * changesW);
					int height =  baseh + (2 * changesH);
					
					Log.v("Width and Height", width + ":" + height);
					
					// Each axis updates only above the minimum, otherwise it keeps its previous
					// size and margin.
					if(width > (size[0]/4))
					{
						layoutParams.width = width;
						layoutParams.leftMargin = margl - changesW;
					}
					
					if(height > (size[0]/4))
					{
						layoutParams.height = height;
						layoutParams.topMargin = margt - changesH; 
					}
					 
					layGroup.setLayoutParams(layoutParams);
					
					
					break;
				}

				layGroup.invalidate();
				return true;
			}

		});

		btnrot.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// rotation
				LayoutParams layoutParams = (LayoutParams) layGroup	.getLayoutParams();

				int x_cord = (int) event.getRawX();
				int y_cord = (int) event.getRawY();

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					layBg = (RelativeLayout) getParent();

					int[] location = new int[2];

					layBg.getLocationOnScreen(location);

					startDegree = layGroup.getRotation();

					// The pivot is the overlay centre in screen coordinates: the parent's screen
					// position plus the margin plus half the size, matching getRawX/getRawY.
					pivx =  layoutParams.leftMargin + (getWidth()/2) + location[0];
					pivy =  layoutParams.topMargin	+ (getHeight()/2) + location[1];
					
					basex = x_cord - pivx;
					// The y axis is flipped so atan2 measures angles with y pointing up.
					basey = pivy - y_cord;
					break;

				case MotionEvent.ACTION_MOVE:
					int currx = x_cord - pivx;
					int curry = pivy - y_cord;
					
					// The angle is the start angle minus the current one, so clockwise finger
					// motion is positive, as setRotation expects. Starting right of centre (0°)
					// and moving below it (-90°) gives 90.
					int angle = (int) (Math.toDegrees(Math.atan2(basey, basex)) - Math.toDegrees(Math.atan2(curry, currx)));
					
	                if (angle < 0) {
	                    angle += 360;
	                }

	                layGroup.setLayerType(LAYER_TYPE_HARDWARE, null);
	                
	    	        // The rotation is relative to the angle at touch-down, wrapped into 0–360.
	    	        layGroup.setRotation((startDegree + angle) % 360);
	    	        Log.d("rot", "D : " + layGroup.getRotation());

					break;
				}

				layGroup.invalidate();
				return true;

			}

		});

		btndel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				layBg = (RelativeLayout) getParent();

				// The parent is clicked first, then the overlay detaches itself from it.
				layBg.performClick();
			    
			    layBg.removeView(layGroup);
			    ImageEdit.Count();
			}
			
		});

	}

	/**
	 * INVISIBLE, not GONE, so hiding the controls leaves the overlay's layout and size unchanged.
	 */
	public void disableAll() {
		btndel.setVisibility(Button.INVISIBLE);
		btnrot.setVisibility(Button.INVISIBLE);
		btnscl.setVisibility(Button.INVISIBLE);
		imgring.setVisibility(Button.INVISIBLE);
	}
	
	
	
	
	 /**
	  * Each RGB output becomes 0.33 × (R+G+B) plus this colour's channel as an offset, and alpha
	  * is kept. A pixel (90,60,30) tinted with (200,0,0) gives about (255,59,59) after clamping.
	  * Clearing first means tints never stack.
	  */
	 public void setColor(int color){
			image.getDrawable().setColorFilter(null);
			float r = Color.red(color);
			float b = Color.blue(color);
			float g = Color.green(color);
			float a = 0.33f;

			 float[] matrix = { a,a,a,0,r,
								 a,a,a,0,g,
								 a,a,a,0,b,
								 0,0,0,1,0};

			 ColorFilter colorFilter = new ColorMatrixColorFilter(matrix);
			 image.getDrawable().setColorFilter(colorFilter);
			
			 image.setTag(color);

	}

	
	/**
	 * The fresh params have zero margins, so any earlier position and scaling is replaced by a
	 * square a third of size[0] at the top-left.
	 */
	public void setBitmap(Bitmap Img) {
		
		this.bitmap = Img;
		
		LayoutParams lay = new LayoutParams(size[0]/3, size[0]/3);
		
		image.setImageBitmap(Img);
		layGroup.setLayoutParams(lay);
		layGroup.invalidate();	
	}
	
	/**
	 * The URI is decoded synchronously once so getBitmap has a full bitmap, while the view itself
	 * is filled asynchronously by ImageLoader with its own sampling.
	 */
	public void setImage(String imagepth) {
		Log.v("ImagePath", imagepth);
		
		 Uri imgpth = Uri.parse(imagepth);
		 is = null;
		 try {
			is =  cntx.getContentResolver().openInputStream(imgpth);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		 // If opening failed, is is null, so the bitmap kept here is null too.
		 bitmap = BitmapFactory.decodeStream(is);
		 try {
			if (is != null)
				is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		ImageLoader.getInstance().displayImage(imagepth, image, options);
	}
	
	/**
	 * Only the inner image is mirrored. Any Y rotation other than exactly 180 is set to 180, and
	 * the overlay's own rotation is untouched.
	 */
	public void setFlip() {
		Log.v("Image Rotated", image.getRotationY() +"");
		if(image.getRotationY() == 180)
			image.setRotationY(0);
		else
			image.setRotationY(180);
	}
	
	/**
	 * This returns whatever setBitmap or setImage stored last, which can be null.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
