/*
 * Holds the views of one thumbnail cell so that a recycled cell's children can be reached without
 * looking them up again.
 */
package com.zenmerex.fastcam.gallery;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

class ThumbnailViewHolder
{
	public ImageView image;
	public View progressOverlay;
	public FrameLayout overlayFrame;
	public FrameLayout selectionFrame;
	public FrameLayout container;
	public TextView title;
}
