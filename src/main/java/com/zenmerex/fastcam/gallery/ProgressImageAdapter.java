/*
 * Renders grid cells for items that carry an image count, using the view-holder pattern: a new
 * cell builds its views and stores them in a ThumbnailViewHolder tag, and a recycled cell reads
 * them back. Each call then applies the item's selection tint, shows or hides a progress overlay
 * for flagged items, corrects the thumbnail height, sets the count label and asks the image worker
 * to load the thumbnail.
 */
package com.zenmerex.fastcam.gallery;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmerex.fastcam.R;
import com.zenmerex.fastcam.bitmaps.GalleryImageView;
import com.zenmerex.fastcam.bitmaps.ImageWorker;

import java.util.ArrayList;

public class ProgressImageAdapter extends SequenceAdapter
{
	
	public ProgressImageAdapter(Context context, ImageWorker imageWorker,
			ArrayList<GalleryItem> items)
	{
		super(context, imageWorker, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	 {
		 ImageView it;
		 FrameLayout fl;
		 FrameLayout selectionFrame;
		 TextView numberText;
		 FrameLayout overlayHolder;
		 View overlay;
		 
		 // if it's not recycled, initialize some attributes
		 if (convertView == null) 
		 {
			 //this line is not adding anything to the parent (null). It is just inflating the layout 
			 // and returns it (because parent is null, it should not add it)
			 convertView = inflater.inflate(R.layout.tester, null);
			 
			 ThumbnailViewHolder holder;
			 
			 holder = new ThumbnailViewHolder();
			       
			 it = new GalleryImageView(this.context);
			 it.setScaleType(ImageView.ScaleType.CENTER_CROP);
			 it.setLayoutParams(this.itemLayoutParams);
			 
			 overlayHolder = (FrameLayout) convertView.findViewById(R.id.imageProgressFrame);
			 
			 fl = (FrameLayout) convertView.findViewById(R.id.frame);
			 selectionFrame = (FrameLayout) convertView.findViewById(R.id.frameOverlay);
			 numberText = (TextView) convertView.findViewById(R.id.currentImageLabel);
			 
			 // KitKat and newer get the video progress overlay and older versions the GIF one. The
			 // choice is made once per cell, when the cell is created.
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			 {
				 overlay = this.inflater.inflate(R.layout.gallery_video_progress_overlay, null);
			 }
			 else
			 {
				 overlay = this.inflater.inflate(R.layout.gallery_gif_progress_overlay, null);
			 }
			 
			 fl.addView(it, 0);
			 
			 holder.image = it;
			 holder.container = fl;
			 holder.selectionFrame = selectionFrame;
			 holder.title = numberText;
			 // A recycled cell reuses this same overlay instance.
			 holder.progressOverlay = overlay;
			 holder.overlayFrame = overlayHolder;
			 convertView.setTag(holder);
		 } 
		 else // the view is recycled
		 {
			 it = ((ThumbnailViewHolder) convertView.getTag()).image;
			 selectionFrame = ((ThumbnailViewHolder) convertView.getTag()).selectionFrame;
			 numberText = ((ThumbnailViewHolder) convertView.getTag()).title;
			 overlay = ((ThumbnailViewHolder) convertView.getTag()).progressOverlay;
			 overlayHolder = ((ThumbnailViewHolder) convertView.getTag()).overlayFrame;
		 }
		 
		 // The tint is set on every bind because a recycled cell may still carry the previous
		 // item's selection.
		 if (items.get(position).isSelected())
		 {
			 selectionFrame.setBackgroundColor(Color.parseColor("#771111aa"));
		 }
		 else
		 {
			 selectionFrame.setBackgroundColor(Color.TRANSPARENT);
		 }
		 
		 if (items.get(position).isFlagged())
		 {
			 // The check matters because the same overlay instance is reused, and adding a view
			 // that already has a parent throws IllegalStateException.
			 if (overlayHolder.getChildCount() == 0)
			 {
				 overlayHolder.addView(overlay);
			 }
		 }
		 else
		 {
			 overlayHolder.removeAllViews();
		 }
		 
		 
		 
		 // A cell created before itemHeight changed keeps its old height until it is reset here.
		 if (it.getLayoutParams().height != this.itemHeight)
		 {
			 it.setLayoutParams(this.itemLayoutParams);
		 }
		 
		 
		 
		 numberText.setText(items.get(position).getCount() + " Images");
		 
		 // Loads from getPath, which returns the key when no separate path was given.
		 imageWorker.loadImage(items.get(position).getPath(), it);
		 
	     return convertView;
	 }	
}
