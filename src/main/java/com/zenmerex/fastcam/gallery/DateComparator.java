/*
 * Orders gallery items newest first by the last-modified time of the file or folder that each
 * item's key names.
 */
package com.zenmerex.fastcam.gallery;

import java.io.File;
import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator<GalleryItem>
{
    public DateComparator(SequenceAdapter a)
    {
        this.adapter = a;
    }

	public int compareByDate(GalleryItem item1, GalleryItem item2)
	{
        File f1 = new File(item1.getKey());
        File f2 = new File(item2.getKey());
        Date date1 = new Date(f1.lastModified());
        Date date2 = new Date(f2.lastModified());
		// The arguments are reversed so a later time sorts earlier; a missing path reports time
		// zero and so sorts last.
		return date2.compareTo(date1);
    }
	
    public int compare(GalleryItem item1, GalleryItem item2)
    {
        return compareByDate(item1, item2);
    }

    final SequenceAdapter adapter;
}
