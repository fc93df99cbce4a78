/*
 * An ImageView that, whenever its drawable changes, marks the new RefCountedBitmapDrawable as
 * displayed and the one it replaces as no longer displayed, and drops its drawable on detach so a
 * cell leaving the window gives up its mark.
 */
package com.zenmerex.fastcam.bitmaps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Grid cell image that marks the RefCountedBitmapDrawable it shows, so its bitmap is recycled only
 * once neither a view nor the cache holds it.
 */
public class GalleryImageView extends ImageView {

    public GalleryImageView(Context context) {
        super(context);
    }

    /**
     * Lets go of the shown drawable when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Cleared before the superclass detaches, so the displayed mark is released through the
        // override below.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Read before super replaces it; afterwards getDrawable already returns the new drawable.
        Drawable previous = getDrawable();
        super.setImageDrawable(drawable);
        // The new one is marked first, so showing the same drawable again never recycles it.
        if (drawable instanceof RefCountedBitmapDrawable) {
            ((RefCountedBitmapDrawable) drawable).setDisplaying(true);
        }
        if (previous instanceof RefCountedBitmapDrawable) {
            ((RefCountedBitmapDrawable) previous).setDisplaying(false);
        }
    }
}
