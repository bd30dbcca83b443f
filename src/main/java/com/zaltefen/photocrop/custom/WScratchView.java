/*
 * Shows an image centered on a transparent surface, or a solid overlay color when there is no
 * image, and lets touch strokes erase it with a CLEAR-mode paint. Each stroke is kept as a Path
 * with its own width, so strokes can be undone and redone. A background thread started in
 * surfaceCreated repeatedly locks the surface, clears it and calls draw, which runs onDraw. Touch,
 * undo, redo and reset synchronize on the same SurfaceHolder as that thread. Before each new
 * stroke, the view is captured to a bitmap and handed to CropErase.bmpimage.
 */
package com.zaltefen.photocrop.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zaltefen.photocrop.CropErase;
import com.bribedor.photocrop.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DrawAllocation")
public class WScratchView extends SurfaceView implements IWScratchView, SurfaceHolder.Callback {
	private static final String TAG = "WScratchView";

	public static final int DEFAULT_SCRATCH_TEST_SPEED = 4;

	private final int DEFAULT_COLOR = Color.DKGRAY;
	private final int DEFAULT_REVEAL_SIZE = 30;
	Display disp;
	private int width,height;
	private boolean mIsAntiAlias,mIsScratchable;

	/**
	 * Radius in pixels of the erase circle marker; strokes started with it are twice as wide, so a
	 * size of 30 gives a 60-pixel stroke.
	 */
	int mRevealSize;

	private Drawable mScratchDrawable;
	private Context mContext;

	private Bitmap mScratchBitmap;

	private WScratchViewThread mThread;

	private Canvas mCanvas;

	private Bitmap mScratchedTestBitmap;
	private Canvas mScratchedTestCanvas;

	/**
	 * mPaint erases strokes, paint draws the reveal-size circle and paint1 the 10-pixel finger
	 * marker; removePoint and addPoint switch the last two between transparent and red.
	 */
	private Paint mPaint,paint,paint1;
	DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private Path mPath;
	private OnScratchCallback mOnScratchCallback;
	private Paint mBitmapPaint;
	private int mOverlayColor;

	/**
	 * Last point accepted into the current stroke, used as the control point of the next curve
	 * segment.
	 */
	private float mX, mY;
	/**
	 * Static fields are shared by every instance of this view, so two instances move the same
	 * markers.
	 */
	static float mTouchX = 0,mTouchY = 0;
	 float mEventX = 0,mEventY = 0;
	 boolean btnAuto = false,btnEraser = false;
	float mCenterX = 0;
	static float mCenterY = 0;
	List<Path> mPathList = new ArrayList<Path>();

	/**
	 * Only this constructor fills width and height from the display metrics.
	 */
	public WScratchView(Context context) {
		super(context);
		
		init(context, null);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		height = metrics.heightPixels;
	}

	public WScratchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
		
	}

	private void init(Context context, AttributeSet attrs) {
		
		
		mContext = context;
		mIsAntiAlias = false;
		mIsScratchable = true;
		mRevealSize = DEFAULT_REVEAL_SIZE;
		mOverlayColor = DEFAULT_COLOR;
		mScratchDrawable = null;

		TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.WScratchView, 0, 0);
		
		paint = new Paint();
		paint.setColor(Color.parseColor("#E60000"));
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(3.5f);

		paint1 = new Paint();
		paint1.setColor(Color.parseColor("#E60000"));
		paint1.setStyle(Paint.Style.FILL);

		
		// getIndexCount covers only attributes actually set, so the defaults assigned above stay
		// for all others.
		int N = ta.getIndexCount();
		for (int i = 0; i < N; i++) {
			int attr = ta.getIndex(i);
			switch (attr) {
			case R.styleable.WScratchView_scratchable:
				mIsScratchable = ta.getBoolean(attr, true);
				break;
			case R.styleable.WScratchView_antiAlias:
				mIsAntiAlias = ta.getBoolean(attr, false);
				break;
			case R.styleable.WScratchView_overlayColor:
				mOverlayColor = ta.getColor(attr, DEFAULT_COLOR);
				break;
			case R.styleable.WScratchView_scratchBitmap:
				mScratchDrawable = ta.getDrawable(attr);
				break;
			case R.styleable.WScratchView_revealSize:
				mRevealSize = ta.getDimensionPixelSize(attr, DEFAULT_REVEAL_SIZE);
				break;
			}
		}
		ta.recycle();

		// Placing the surface on top with a transparent format lets erased, cleared pixels show
		// whatever lies beneath the view.
		setZOrderOnTop(true);

		SurfaceHolder sholder = getHolder();
		sholder.addCallback(this);
		sholder.setFormat(PixelFormat.TRANSPARENT);

		mPaint = new Paint();

		// CLEAR sets stroked pixels to transparent instead of painting a color; round caps and
		// joins make the stroke edge match the circle marker.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeWidth(mRevealSize * 2);
	
		mCanvas = new Canvas();
		mPath = new Path();

		// The drawable must be a BitmapDrawable, or this cast throws ClassCastException.
		if (mScratchDrawable != null) {
			mScratchBitmap = ((BitmapDrawable) mScratchDrawable).getBitmap();
		}

		mBitmapPaint = new Paint();
		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setFilterBitmap(true);
		mBitmapPaint.setDither(true);

	}

	/**
	 * Moves shorter than 4 pixels on both axes are dropped by touch_move.
	 */
	private static float TOUCH_TOLERANCE = 4;

	/**
	 * Hiding the markers first keeps the red circles out of the snapshot, because
	 * getBitmapFromView runs onDraw with the transparent paints; starting a stroke also empties
	 * the redo stack.
	 */
	public void touch_start(float x, float y) {

		removePoint();
		Bitmap bm = getBitmapFromView(this);
		CropErase.bmpimage(bm);
		
		undonePaths.clear();
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
		addPoint();
		invalidate();
	}

	public void show(float x, float y) {

		undonePaths.clear();
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
		
		addPoint();
		
		invalidate();
	}

	// vertical offset between the finger and the erased point
	int mid_distance;

	
	/**
	 * Smooths the stroke by curving toward the midpoint. For example, from (100,100) a move to
	 * (110,104) passes the tolerance and adds a curve ending at (105,102); a later move to
	 * (106,103) is ignored and mX, mY stay unchanged.
	 */
	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}

	}

	/**
	 * The finished Path object stays in paths, so onDraw keeps replaying it after mPath is
	 * replaced.
	 */
	private void touch_up() {

		mPath.lineTo(mX, mY);
		mCanvas.drawPath(mPath, mPaint);
		// kill this so we don't double draw
		mPath = new Path();
	}

	/**
	 * getScratchedRatio() passes 40 through, so the callback receives 40 on every move event.
	 */
	private void updateScratchedPercentage() {
		if (mOnScratchCallback != null) {
			mOnScratchCallback.onScratch(getScratchedRatio());
		}
	}

	/**
	 * strok.get(i) is the width of paths.get(i); Unstrok and undonePaths form the matching redo
	 * stacks, and both pairs must stay index-aligned.
	 */
	private ArrayList<Integer> strok = new ArrayList<Integer>();
	private ArrayList<Path> paths = new ArrayList<Path>();
	private ArrayList<Integer> Unstrok = new ArrayList<Integer>();
	boolean initial = true;
	private ArrayList<Path> undonePaths = new ArrayList<Path>();

	public void addPoint() {
		paint.setColor(Color.parseColor("#E60000"));
		paint1.setColor(Color.parseColor("#E60000"));
		invalidate();
	}

	public void removePoint() {
		paint.setColor(Color.TRANSPARENT);
		paint1.setColor(Color.TRANSPARENT);
	
		invalidate();
	}

	/**
	 * Undo moves the last path and its width onto the redo stacks. It does nothing when there are
	 * no paths. Both hold the render thread's holder lock, as touches do.
	 */
	public void onClickUndo() {
		synchronized (mThread.getSurfaceHolder()) {
			if (paths.size() > 0) {
				// Width and path are popped together to keep the lists aligned; only paths.size is
				// checked, which relies on both lists having equal length.
				Unstrok.add(strok.remove(strok.size() - 1));
				undonePaths.add(paths.remove(paths.size() - 1));
			}
		}
		invalidate();
	}

	public void onClickRedo() {
		synchronized (mThread.getSurfaceHolder()) {
			if (undonePaths.size() > 0) {

				// Redo is last-in-first-out: the most recently undone stroke comes back first.
				paths.add(undonePaths.remove(undonePaths.size() - 1));

				strok.add(Unstrok.remove(Unstrok.size() - 1));

			}
		}
		invalidate();
	}

	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mScratchBitmap != null) {

			// On the first frame both markers start at half the bitmap size; an 800x600 image puts
			// them at (400,300).
			int w = mScratchBitmap.getWidth()/2;
			int h = mScratchBitmap.getHeight()/2;

			if (initial) {
				mCenterX = w;
				mCenterY = h;
				mTouchX = w;
				mTouchY = h;

				initial = false;
				Log.v("Values", mCenterX + ":" + mCenterY + ":" + mTouchX + ":" + mTouchY);
			}
			// Centers the image on the canvas: a 1080x1920 canvas and an 800x600 bitmap give
			// startW 140 and startH 660, while a larger bitmap gives negative offsets and is
			// cropped.
			int startH = canvas.getHeight() / 2 - mScratchBitmap.getHeight() / 2;
			int startW = canvas.getWidth() / 2 - mScratchBitmap.getWidth() / 2;
			canvas.drawBitmap(mScratchBitmap, startW, startH, mBitmapPaint);
		} else {
			canvas.drawColor(mOverlayColor);
		}

		// mPaint is shared, so each stroke resets the width before drawing; mPath is then drawn
		// with whatever width the loop left on mPaint.
		for (int i = 0; i < paths.size(); i++) {
			mPaint.setStrokeWidth(strok.get(i));
			canvas.drawPath(paths.get(i), mPaint);
		}

		canvas.drawPath(mPath, mPaint);
		// The large circle sits mid_distance above the finger, matching the offset applied to
		// erase coordinates in onTouchEvent.
		canvas.drawCircle(mCenterX, mCenterY - (mid_distance), mRevealSize, paint);
		canvas.drawCircle(mTouchX, mTouchY, 10, paint1);

	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {

		// mThread is only set in surfaceCreated, so a touch before that throws
		// NullPointerException here; undo, redo and reset have the same precondition.
		synchronized (mThread.getSurfaceHolder()) {
			if (mIsScratchable) {

				mEventX = me.getX();
				// Erasing happens mid_distance pixels above the finger so the finger does not
				// cover it; with mid_distance 100, a touch at y=500 erases at y=400.
				mEventY = me.getY() - (mid_distance);
				switch (me.getAction()) {

				case MotionEvent.ACTION_DOWN:
					CropErase.enable();
					// The width is pushed in the same step that adds the path, keeping both at one
					// index; later moves extend this same Path object, so the stored stroke grows
					// live.
					strok.add(mRevealSize * 2);
					mPath = new Path();
					touch_start(mEventX, mEventY);
					show(mEventX, mEventY);
					paths.add(mPath);

					mCenterX = me.getX();
					mCenterY = me.getY();
					mTouchX = me.getX();
					mTouchY = me.getY();
					invalidate();

					break;
				case MotionEvent.ACTION_MOVE:
				
					touch_move(mEventX, mEventY);
					mCenterX = me.getX();
					mCenterY = me.getY();
					mTouchX = me.getX();
					mTouchY = me.getY();
					
					invalidate();
					updateScratchedPercentage();
					break;
				case MotionEvent.ACTION_UP:
					touch_up();

					break;

				}
			}
			// true is returned even when not scratchable, so the view consumes every touch.
			return true;
		}
	}

	public abstract static class OnScratchCallback {
		public abstract void onScratch(float percentage);
	}

	public void setOnScratchCallback(OnScratchCallback paramOnScratchCallback) {
		mOnScratchCallback = paramOnScratchCallback;
	}

	@Override
	public float getScratchedRatio() {
		return getScratchedRatio(40);
	}

	// no real measurement: the given value is returned as the ratio
	@Override
	public float getScratchedRatio(int speed) {
		
		return speed;
	}

	@Override
	public void resetView() {
		// Nothing is invalidated here; the render thread shows the cleared strokes on its next
		// frame.
		synchronized (mThread.getSurfaceHolder()) {
			paths.clear();
			strok.clear();
			Unstrok.clear();
			undonePaths.clear();
		}
	}

	@Override
	public boolean isScratchable() {
		return mIsScratchable;
	}

	@Override
	public void setScratchable(boolean scratchable) {
		mIsScratchable = scratchable;
	}

	@Override
	public void setAntiAlias(boolean isAntiAlias) {
	}

	@Override
	public void setOverlayColor(int color) {
		mOverlayColor = color;
	}

	@Override
	public void setScratchBitmap(Bitmap scratchBitmap) {
		// initial is not reset, so the markers keep their current positions when the image
		// changes.
		mScratchBitmap = scratchBitmap;
	}

	@Override
	public void setScratchDrawable(Drawable scratchDrawable) {
		mScratchDrawable = scratchDrawable;

		if (mScratchDrawable != null) {
			mScratchBitmap = ((BitmapDrawable) mScratchDrawable).getBitmap();
		}
	}

	@Override
	public void setRevealSize(int size) {
		// Takes effect at once for the marker radius and for strokes started afterwards; existing
		// strokes keep their stored widths.
		mRevealSize = size;
	}

	
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder sholder) {
		// A new thread is created each time the surface is created, with its running flag set
		// before start.
		mThread = new WScratchViewThread(getHolder(), this);
		mThread.setRunning(true);
		mThread.start();

		mScratchedTestBitmap = Bitmap.createBitmap(sholder.getSurfaceFrame().width(), sholder.getSurfaceFrame().height(),
				Bitmap.Config.ARGB_8888);
		mScratchedTestCanvas = new Canvas(mScratchedTestBitmap);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder sholder) {

		// Stops the loop, then retries join through interruptions until the thread has exited, so
		// no frame is drawn to a destroyed surface.
		boolean retry = true;
		mThread.setRunning(false);
		while (retry) {
			try {
				mThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}

	}

	class WScratchViewThread extends Thread {
		private SurfaceHolder mSurfaceHolder;
		private WScratchView mView;
		private boolean mRun = false;

		public WScratchViewThread(SurfaceHolder surfaceHolder, WScratchView view) {
			mSurfaceHolder = surfaceHolder;
			mView = view;
		}

		public void setRunning(boolean run) {
			mRun = run;
		}

		public SurfaceHolder getSurfaceHolder() {
			return mSurfaceHolder;
		}

		@Override
		public void run() {
			Canvas c;
			while (mRun) {
				c = null;
				try {
					// lockCanvas can return null while the surface is unavailable; drawing is then
					// skipped and only a non-null canvas is posted.
					c = mSurfaceHolder.lockCanvas(null);
					synchronized (mSurfaceHolder) {
						if (c != null) {
							// The surface buffer is cleared each frame so erased areas become
							// transparent again before draw runs onDraw.
							c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
							mView.draw(c);
						}
					}
				}

				finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						mSurfaceHolder.unlockCanvasAndPost(c);

					}
				}
			}
		}
	}

	
	@Override
	public void setScratchAll(boolean scratchAll) {

	}

	@Override
	public void setBackgroundClickable(boolean isClickable) {

	}

	public void setSeekValue(int value, Activity cntx) {
		
		setRevealSize(value);
		
		invalidate();
	}

	/**
	 * Sets the vertical offset between finger and erase point used by both onDraw and
	 * onTouchEvent.
	 */
	public void setSeekDistance(int value, Activity cntx) {
		mid_distance = value;
		invalidate();
	}

	public void setSeekValueGallery(int value, GalleryClipArt cntx) {
		
		setRevealSize(value);
		
		invalidate();
		

	}

	public void setSeekDistanceGallery(int value, GalleryClipArt cntx) {
		mid_distance = value;
		invalidate();
	}

	public Bitmap getBitmapFromView(WScratchView view) {
		// The capture is the view's current size in ARGB_8888; createBitmap throws
		// IllegalArgumentException if width or height is zero, such as before layout.
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null) {
			bgDrawable.draw(canvas);
		} else {
			canvas.drawColor(Color.TRANSPARENT);
		}
		view.draw(canvas);

		return returnedBitmap;
	}

}
