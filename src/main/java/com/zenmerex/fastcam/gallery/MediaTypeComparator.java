/*
 * Orders gallery items by media type: images and other files first, then .mp4 videos, then .gif
 * files. Items of the same type are ordered by file name.
 */
package com.zenmerex.fastcam.gallery;

import java.util.Comparator;

public class MediaTypeComparator implements Comparator<GalleryItem>
{
	final SortableImageAdapter adapter;
	
	@Override
	public int compare(GalleryItem item0, GalleryItem item1)
	{
		return compareItems(item0, item1);
	}
	
	public MediaTypeComparator(SortableImageAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	/*
	 * Images first ordered by file name, then videos, then GIFs
	 */
	public int compareItems(GalleryItem item0, GalleryItem item1)
	{
		// 999999 places item0 later. It stays unchanged when item0 is an mp4 and item1 an image,
		// or when item0 is a gif and item1 is not. For example, "/b.jpg" against "/a.mp4" gives
		// -999999.
		int result = 999999;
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
