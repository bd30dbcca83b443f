/*
 * Contract for a scratch-off view, whose cover is set by drawable, bitmap or colour and can be
 * switched on or off, sized, anti-aliased, cleared at once, reset, and queried for how much has
 * been scratched away.
 */
package com.zaltefen.photocrop.custom;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface IWScratchView {

    public boolean isScratchable();

    public void setScratchable(boolean isOnScratching);

    public void setScratchDrawable(Drawable scratchDrawable);

    public  void setOverlayColor(int color);

    public void setScratchBitmap(Bitmap scratchBitmap);

    public void setRevealSize(int revealSize);

    public void setAntiAlias(boolean isAntiAlias);

    public void setBackgroundClickable(boolean isBackgroundClickable);

    public void setScratchAll(boolean isScrachAll);

    public void resetView();

    public float getScratchedRatio();

    public float getScratchedRatio(int percent);
}
