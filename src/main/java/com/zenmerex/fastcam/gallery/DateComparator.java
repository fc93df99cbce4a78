package com.zenmerex.fastcam.gallery;

import java.io.File;
import java.util.Comparator;
import java.util.Date;

public class DateComparator implements Comparator 
{
    public DateComparator(SequenceAdapter a)
    {
        this.adapter = a;
    }

	/**
	 * Newest first, because the arguments are compared in reverse. A missing path has lastModified
	 * 0 and sorts last.
	 */
	public int compareByDate(GalleryItem file1, GalleryItem file2)
	{
        File f1 = new File(file1.getKey());
        File f2 = new File(file2.getKey());
        Date date1 = new Date(f1.lastModified());
        Date date2 = new Date(f2.lastModified());
		return date2.compareTo(date1);
    }
	
    public int compare(Object file1, Object file2)
    {
        return compareByDate((GalleryItem) file1, (GalleryItem) file2);
    }

    final SequenceAdapter adapter;
}
