/*
 * A movable sticker view inflated from R.layout.clipart: an image plus delete, rotate and scale
 * buttons and a ring. Touching the image shows the controls, brings the sticker to the front and
 * drags it by changing the left and top margins inside its parent. The scale handle grows the
 * width and height evenly about the centre, and the rotate handle sets the view's rotation from
 * the angle swept around its centre. The three touch listeners share basex and basey, each
 * resetting them on ACTION_DOWN. The parent must be a RelativeLayout, because getParent() is cast
 * to it and the margins are RelativeLayout.LayoutParams.
 */
package com.zaltefen.photocrop.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ClipArt extends RelativeLayout {
    RelativeLayout layGroup, layBg;
    ImageView image;
    public LayoutInflater mInflater;
    /**
     * basex/basey hold the finger-to-margin offset while dragging, the touch start while scaling,
     * and the start vector from the pivot while rotating; pivx/pivy are the centre in screen
     * pixels; basew/baseh and margl/margt are the size and margins when a scale gesture starts.
     */
    int basex, basey, basew, baseh, margl, margt, pivx, pivy;
    /**
     * Only size[0] is read; the initial and minimum sizes are fractions of it.
     */
    int size[];
    Button btndel, btnrot, btnscl;
    Button imgring;
    Activity cntx;
    Bitmap bitmap;
    boolean flag=true;
    /**
     * Rotation of the view when a rotate gesture starts, so each gesture adds to the earlier
     * angle.
     */
    float startDegree;
    
	

    /**
     * ARGB_8888 keeps the shapes' alpha, and images are downsampled by an integer factor.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();

    public ClipArt(Activity context) {
        super(context);

        cntx = context;
        size = new AISCommon(cntx).getScreenSizeInPixels();

        layGroup = this;

        basex = 0;
        basey = 0;

        pivx = 0;
        pivy = 0;

        // Get the layout inflater
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the layout
        mInflater.inflate(R.layout.clipart, this, true);

        // Starts as a square a quarter of size[0] wide, for example 270x270 when size[0] is 1080.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                size[0] / 4, size[0] / 4);
        layGroup.setLayoutParams(layoutParams);


        image = (ImageView) findViewById(R.id.image);
        // The tag holds 0 until setColor stores the applied colour.
        image.setTag(0);
        btndel = (Button) findViewById(R.id.close);
        btnrot = (Button) findViewById(R.id.rotate);
        btnscl = (Button) findViewById(R.id.zoom);
        imgring = (Button) findViewById(R.id.outring);

        /**
         * Drag listener: shows the controls on touch and moves the clipart
         */
        image.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View view, MotionEvent event) {

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layGroup
                        .getLayoutParams();

                image.buildDrawingCache();
                flag=true;
                // Masking keeps only the action type, so secondary-pointer events match neither
                // case and move nothing.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:

                        // layBg is captured here and used by the MOVE bounds checks.
                        layBg = (RelativeLayout) getParent();
                        layGroup.performClick();
                        btndel.setVisibility(VISIBLE);
                        btnrot.setVisibility(VISIBLE);
                        btnscl.setVisibility(VISIBLE);
                        imgring.setVisibility(VISIBLE);
                        layGroup.bringToFront();
                        // Keeps the offset between the finger and the top-left margin so the
                        // sticker keeps its grab point while moving.
                        basex = (int) (event.getRawX() - layoutParams.leftMargin);
                        basey = (int) (event.getRawY() - layoutParams.topMargin);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x_cor = (int) event.getRawX();
                        int y_cor = (int) event.getRawY();

                        // The left margin may range from minus two-thirds of the width up to the
                        // parent width minus a third, so at least a third stays inside; for a 300
                        // px view in a 1080 px parent that is -200 to 980. A move outside the
                        // range leaves that axis unchanged.
                        if ((x_cor - basex > -(layGroup.getWidth() * 2 / 3))
                                && x_cor - basex < (layBg.getWidth() - layGroup
                                .getWidth() / 3)) {
                            layoutParams.leftMargin = x_cor - basex;
                        }
                        if ((y_cor - basey > -(layGroup.getHeight() * 2 / 3))
                                && ((y_cor - basey) < layBg.getHeight()
                                - layGroup.getHeight() / 3)) {
                            layoutParams.topMargin = y_cor - basey;
                        }
                        // Large negative right and bottom margins stop RelativeLayout squeezing
                        // the view when it passes the parent's right or bottom edge.
                        layoutParams.rightMargin = -1000;
                        layoutParams.bottomMargin = -1000;
                        layGroup.setLayoutParams(layoutParams);

                        break;

                }
                layGroup.invalidate();

                // Consuming the event keeps the following MOVE events coming to this listener.
                return true;
            }
        });

        btnscl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int currx = (int) event.getRawX();
                final int curry = (int) event.getRawY();

                RelativeLayout.LayoutParams layoutParams;
                layoutParams = (RelativeLayout.LayoutParams) layGroup
                        .getLayoutParams();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        basex = currx;
                        basey = curry;
                        basew = layGroup.getWidth();
                        baseh = layGroup.getHeight();
                        int[] loc = new int[2];
                        layGroup.getLocationOnScreen(loc);
                        margl = layoutParams.leftMargin;
                        margt = layoutParams.topMargin;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                        // Direction of the drag in screen space, normalised to 0..360 degrees.
                        float angle = (float) Math.toDegrees(Math.atan2((curry -
                                basey), (currx - basex)));
                        if (angle < 0) {
                            angle += 360;
                        }

                        int changesW = currx - basex;
                        int changesH = curry - basey;

                        // Project the drag distance onto the rotated axes
                        double distance = Math.sqrt(changesW * changesW + changesH * changesH);
                        // Subtracting the view's rotation measures the drag along the sticker's
                        // own axes; at rotation 90, a 100 px drag straight down gives angle 90, so
                        // changesW is 100 and changesH is 0, and the width grows.
                        changesW = (int) (distance * Math.cos(Math.toRadians(angle - layGroup.getRotation())));
                        changesH = (int) (distance * Math.sin(Math.toRadians(angle - layGroup.getRotation())));

                        // The change is doubled and the margin moved back by it, so the sticker
                        // grows on both sides and its centre stays put; basew 270 with changesW 30
                        // gives width 330 and leftMargin margl-30.
                        int width = basew + (changesW * 2);
                        int height = baseh + (changesH * 2);
                        // Each axis changes only while it stays above a quarter of size[0];
                        // otherwise it keeps its last size.
                        if (width > (size[0] / 4)) {
                            layoutParams.width = width;

                            layoutParams.leftMargin = margl - changesW;

                        }
                        if (height > (size[0] / 4)) {
                            layoutParams.height = height;

                            layoutParams.topMargin = margt - changesH;
                        }
                        layGroup.setLayoutParams(layoutParams);


                }
                layGroup.invalidate();
                return true;
            }

        });

        btnrot.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layGroup
                        .getLayoutParams();
                int x_cord = (int) event.getRawX();
                int y_cord = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        layBg = (RelativeLayout) getParent();
                        int[] location = new int[2];
                        layBg.getLocationOnScreen(location);
                        startDegree = layGroup.getRotation();
                        // Centre in screen pixels: the parent's screen position plus the margins
                        // plus half this view's size.
                        pivx = layoutParams.leftMargin + getWidth() / 2
                                + location[0];
                        pivy = layoutParams.topMargin + getHeight() / 2
                                + location[1];
                        basex = x_cord - pivx;
                        // The y axis is flipped so upward is positive, as atan2 expects.
                        basey = pivy - y_cord;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        int curX = x_cord - pivx;
                        int curY = pivy - y_cord;
                        // Start angle minus current angle is clockwise in screen terms, which
                        // matches setRotation; start vector (100,0) and current (0,-100), a finger
                        // below the centre, give 0 - (-90) = 90.
                        int angle = (int) (Math.toDegrees(Math.atan2(basey, basex)) - Math
                                .toDegrees(Math.atan2(curY, curX)));
                        if (angle < 0)
                            angle += 360;

                        layGroup.setLayerType(ImageView.LAYER_TYPE_HARDWARE, null);
                        // The modulo keeps the angle below 360; a start of 300 plus 90 gives 30.
                        layGroup.setRotation((startDegree + angle) % 360);
                        Log.d("rot", "D : " + layGroup.getRotation());
                    }
                    break;
                }
                layGroup.invalidate();
                return true;
            }

        });

        btndel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The parent's click is performed before this sticker removes itself from the
                // parent.
                layBg = (RelativeLayout) getParent();
                layBg.performClick();
                layBg.removeView(layGroup);
                ImageEdit.Count();

            }
        });
    }

    /**
     * Hides the controls; the next touch on the image shows them again.
     */
    public void disableAll() {
        btndel.setVisibility(INVISIBLE);
        btnrot.setVisibility(INVISIBLE);
        btnscl.setVisibility(INVISIBLE);
        imgring.setVisibility(INVISIBLE);
    }

    public void setColor(int color) {
        image.getDrawable().setColorFilter(null);

        // Each colour channel becomes 0.33 of R+G+B (grey) plus that channel of color, with alpha
        // kept; a pixel (90,120,150) gives about 119 grey, so a red of 100 makes R about 219,
        // capped at 255.
        float[] colorMatrix = { 0.33f, 0.33f, 0.33f, 0, Color.red(color),
                0.33f, 0.33f, 0.33f, 0, Color.green(color), 0.33f, 0.33f, 0.33f,
                0, Color.blue(color), 0, 0, 0, 1, 0 };
        ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);

        image.getDrawable().setColorFilter(colorFilter);
        // The tag records the last colour applied.
        image.setTag(color);
    }

    /**
     * Loads from assets/shapes asynchronously; bitmap is set only when loading completes, so
     * getBitmap returns the previous value or null until then.
     */
    public void setImage(String path) {
        ImageLoader.getInstance().displayImage(
                "assets://shapes/" + path, image, options,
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
                        bitmap = loadedImage;
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri,
                                                   View view) {

                    }
                });
    }

    public Bitmap getBitmap() {

        return bitmap;

    }

    /**
     * Replaces the layout params with a new square a third of size[0] wide, for example 360 px
     * when size[0] is 1080, which also resets the margins set by dragging.
     */
    public void setBitmap(Bitmap Img) {

        bitmap = Img;
        RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(size[0] / 3,
                size[0] / 3);
        image.setImageBitmap(Img);
        layGroup.setLayoutParams(lay);

        layGroup.invalidate();
    }

    public void setFlip() {
        Log.v("Image Rotated", image.getRotationY() + "");
        // Toggles a mirror about the vertical axis; only a rotationY of exactly 180 counts as
        // flipped.
        if (image.getRotationY() == 180) {
            image.setRotationY(0);
        } else {
            image.setRotationY(180);
        }
    }
}
