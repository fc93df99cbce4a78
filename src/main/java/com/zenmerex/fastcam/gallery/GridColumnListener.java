package com.zenmerex.fastcam.gallery;

import android.view.ViewTreeObserver;

class GridColumnListener implements ViewTreeObserver.OnGlobalLayoutListener 
{
    GridColumnListener(GalleryActivity g)
    {
      this.gallery = g;
    }

	@Override
	public void onGlobalLayout()
	{
        // Runs on every layout but sets columns only while the count is still 0. Example: width
        // 1080, thumbnail 200 and spacing 10 give 5 columns of height 206.
        if (gallery.adapter.getColumnCount() == 0)
        {
          int mColumnCount = (int)Math.floor(gallery.gridView.getWidth() / (gallery.thumbnailSize + gallery.thumbnailSpacing));
          if (mColumnCount > 0)
          {
            int mItemHeight = gallery.gridView.getWidth() / mColumnCount - gallery.thumbnailSpacing;
            gallery.adapter.setColumnCount(mColumnCount);
            gallery.adapter.setItemHeight(mItemHeight);
          }
        }
	}

	final GalleryActivity gallery;
}
