package com.zenmerex.fastcam.gallery;

import android.widget.AbsListView;

class ThumbnailScrollListener
  implements AbsListView.OnScrollListener
{
  ThumbnailScrollListener(GalleryActivity gallery)
  {
    this.gallery = gallery;
  }

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
  }

  /**
   * Any state other than fling, including idle and touch scroll, resumes loading.
   */
  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    // Pause thumbnail loading while flinging
    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
    	this.gallery.imageWorker.setPauseWork(true);
    else
    	this.gallery.imageWorker.setPauseWork(false);
  }
  
  final GalleryActivity gallery;
}
