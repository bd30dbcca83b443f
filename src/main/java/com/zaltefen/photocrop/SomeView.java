package com.zaltefen.photocrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lasso crop: shows the bitmap centred; the finger draws an outline, and when it lifts the outline
 * is closed and every pixel outside it becomes transparent.
 */
public class SomeView extends View {

	/**
	 * This is static so that giveBitmap can hand the current result over without a view reference;
	 * each new view replaces it.
	 */
	static Bitmap bitmap;
	Path path = new Path();
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	boolean moved;
	int left, top;

	public SomeView(Context context, Bitmap bitmap) {
		super(context);
		SomeView.bitmap = bitmap;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#E60000"));
		paint.setStrokeWidth(4);
	}

	/** The given bitmap itself while nothing was cut, else the last cut. */
	public static Bitmap giveBitmap() {
		return bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// These centring offsets are recomputed on every draw so they follow the view size. They
		// are negative when the bitmap is larger than the view.
		left = (getWidth() - bitmap.getWidth()) / 2;
		top = (getHeight() - bitmap.getHeight()) / 2;
		canvas.drawBitmap(bitmap, left, top, null);
		// The path is kept in bitmap coordinates, so it is drawn after the same shift.
		canvas.translate(left, top);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are mapped into bitmap coordinates using the offsets of the last draw.
		float x = event.getX() - left, y = event.getY() - top;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.reset();
			path.moveTo(x, y);
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(x, y);
			moved = true;
			break;
		case MotionEvent.ACTION_UP:
			// A tap without movement encloses no area, so nothing is cut.
			if (moved) {
				path.close();
				cut();
			}
			path.reset();
			break;
		}
		invalidate();
		return true;
	}

	/** Keeps the pixels inside the outline; the bitmap before the cut goes on the undo stack. */
	void cut() {
		// The bitmap before the cut is pushed for undo, and undo is enabled, before the bitmap is
		// replaced.
		CropErase.bmpimage(bitmap);
		CropErase.enable();
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The filled outline is the mask. SRC_IN then keeps bitmap pixels only where the mask is
		// opaque.
		canvas.drawPath(path, fill);
		fill.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, fill);
		bitmap = result;
	}
}
