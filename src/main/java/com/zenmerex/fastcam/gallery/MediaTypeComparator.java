package com.zenmerex.fastcam.gallery;

import android.annotation.SuppressLint;

import java.util.Comparator;

/**
 * Raw Comparator: both arguments must be GalleryItem, or the casts throw ClassCastException.
 */
public class MediaTypeComparator implements Comparator
{
	final SortableImageAdapter adapter;
	
	@Override
	public int compare(Object arg0, Object arg1)
	{
		return compareItems((GalleryItem)arg0, (GalleryItem)arg1);
	}
	
	public MediaTypeComparator(SortableImageAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	/*
	 * Images first ordered by file name, then videos, then GIFs
	 */
	@SuppressLint("DefaultLocale")
	public int compareItems(GalleryItem item0, GalleryItem item1)
	{
		// The default makes item0 sort after item1 unless a branch lowers it; only the sign
		// matters to the sort.
		int result = 999999;
		// Same-type ties use case-sensitive String order, so "B.jpg" sorts before "a.jpg".
		int comparison = item0.getFileName().compareTo(item1.getFileName());
		
		if (!(item0.getFileName().endsWith(".gif")))
		{
			if (item1.getFileName().endsWith(".gif"))
			{
				result = -999999;
			}
			else if (!(item0.getFileName().endsWith(".mp4")))
			{
				result = item1.getFileName().endsWith(".mp4") ? -999999 : comparison;
			}
			else if (item1.getFileName().endsWith(".mp4"))
			{
				result = comparison;
			}
		}
		else if (item1.getFileName().endsWith(".gif"))
		{
			result = comparison;
		}
		
		return result;
	}
}
