/*
 * Once the grid has a width, fits thumbnail-plus-spacing cells across it and gives the adapter the
 * column count and cell height.
 */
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
        if (gallery.adapter.getColumnCount() == 0)
        {
          // For example, a 1080-pixel grid with 200-pixel thumbnails and 10-pixel spacing gives
          // 1080/210 = 5 columns and a height of 1080/5 - 10 = 206.
          int columnCount = gallery.gridView.getWidth() / (gallery.thumbnailSize + gallery.thumbnailSpacing);
          if (columnCount > 0)
          {
            int itemHeight = gallery.gridView.getWidth() / columnCount - gallery.thumbnailSpacing;
            gallery.adapter.setColumnCount(columnCount);
            gallery.adapter.setItemHeight(itemHeight);
          }
        }
	}

	final GalleryActivity gallery;
}
