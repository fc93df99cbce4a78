package com.zenmerex.fastcam.bitmaps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * RefCountedBitmapDrawable, safely recycle a bitmap that's cached and/or currently being displayed.
 */
public class RefCountedBitmapDrawable extends BitmapDrawable {

    /**
     * Set once the bitmap has been displayed; a bitmap that was only cached and never shown is not
     * recycled here.
     */
    private boolean mUsed = false;
    /**
     * Track cache reference
     */
    private int mCacheRefs = 0;
    /**
     * Track which views are displaying our bitmap.
     */
    private int mDisplayRefs = 0;

    public RefCountedBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * Increment/decrement display ref, recycle if needed.
     *
     * @param displaying if this bitmap is currently being displayed.
     */
    public void setDisplaying(boolean displaying) {
        synchronized (this) {
            if (displaying) {
                mDisplayRefs++;
                mUsed = true;
            } else {
                mDisplayRefs--;
            }
        }
        recycleIfUnused();
    }

    /**
     * Increment/decrement cache ref, recycle if needed.
     *
     * @param caching if this bitmap is currently being cached.
     */
    public void setCaching(boolean caching) {
        synchronized (this) {
            if (caching) {
                mCacheRefs++;
            } else {
                mCacheRefs--;
            }
        }
        recycleIfUnused();
    }

    private synchronized void recycleIfUnused() {
        // Recycles only when no cache or display refs remain, the bitmap was displayed at least
        // once, and it is not already recycled. Counts below zero also count as unused.
        if (mCacheRefs <= 0 && mDisplayRefs <= 0 && mUsed && hasBitmap()) {
            getBitmap().recycle();
        }
    }

    private synchronized boolean hasBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}
