/*
 * Renders gallery thumbnail cells with a label per item, reusing recycled cells through a
 * ThumbnailViewHolder tag, and can reorder its items by media type. getView applies the selection
 * tint, resets a stale height, labels the cell and starts the thumbnail load. sortByDate sorts
 * with MediaTypeComparator and then redraws.
 */
package com.zenmerex.fastcam.gallery;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmerex.fastcam.R;
import com.zenmerex.fastcam.bitmaps.GalleryImageView;
import com.zenmerex.fastcam.bitmaps.ImageWorker;

import java.util.ArrayList;
import java.util.Collections;

public class SortableImageAdapter extends SequenceAdapter
{

	public SortableImageAdapter(Context context, ImageWorker imageWorker,
			ArrayList<GalleryItem> items)
	{
		super(context, imageWorker, items);
	}
	
 @Override
 public View getView(int position, View convertView, ViewGroup parent) 
 {
	 Log.d("GALLERY", "getView() " + position);
	 ImageView it;
	 FrameLayout fl;
	 FrameLayout selectionFrame;
	 TextView numberText;
	 
	 // if it's not recycled, initialize some attributes
	 if (convertView == null) 
	 {
		// this line is not adding anything to the parent (null). It is just
		// inflating the layout and returns it (because parent is null, it
		// should not add it)
		convertView = inflater.inflate(R.layout.tester, null);

		ThumbnailViewHolder holder;

		holder = new ThumbnailViewHolder();
		       
		 it = new GalleryImageView(this.context);
		 it.setScaleType(ImageView.ScaleType.CENTER_CROP);
		 it.setLayoutParams(this.itemLayoutParams);
		 fl = (FrameLayout) convertView.findViewById(R.id.frame);
		 selectionFrame = (FrameLayout) convertView.findViewById(R.id.frameOverlay);
		 numberText = (TextView) convertView.findViewById(R.id.currentImageLabel);
		 
		 // Index 0 puts the thumbnail beneath the frame's other children, such as the selection
		 // overlay and label.
		 fl.addView(it, 0);
		 
		 holder.image = it;
		 holder.container = fl;
		 holder.selectionFrame = selectionFrame;
		 holder.title = numberText;
		 convertView.setTag(holder);
	 } 
	 else // the view is recycled
	 {
		 it = ((ThumbnailViewHolder) convertView.getTag()).image;
		 selectionFrame = ((ThumbnailViewHolder) convertView.getTag()).selectionFrame;
		 numberText = ((ThumbnailViewHolder) convertView.getTag()).title;
	 }
	 
	 // The tint is set on every bind because a recycled cell keeps the previous item's tint.
	 if (items.get(position).isSelected())
	 {
		 selectionFrame.setBackgroundColor(Color.parseColor("#771111aa"));
	 }
	 else
	 {
		 selectionFrame.setBackgroundColor(Color.TRANSPARENT);
	 }
	 
	 if (it.getLayoutParams().height != this.itemHeight)
	 {
		 it.setLayoutParams(this.itemLayoutParams);
	 }
	 
	 // Labels come from the file extension, and any other file shows its 1-based position. After
	 // sorting [/b.gif, /c.jpg, /a.mp4, /a.jpg], the labels read 1, 2, VIDEO, GIF.
	 if (items.get(position).getFileName().endsWith(".gif"))
	 {
		 numberText.setText("GIF");		 
	 }
	 else if (items.get(position).getFileName().endsWith(".mp4"))
	 {
		 numberText.setText("VIDEO");
	 }
	 else
	 {
		 numberText.setText("" + (position + 1));
	 }
	 
	 imageWorker.loadImage(items.get(position).getPath(), it);
	 

     return convertView;
 }
 
 @Override
 public void sortByDate()
 {
	 // Orders by media type and then by file name through MediaTypeComparator, and reads no date.
	 // notifyDataSetChanged makes the grid rebind every cell.
	 Collections.sort(this.items, new MediaTypeComparator(this));
	 notifyDataSetChanged();
 }
}
