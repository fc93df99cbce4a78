/*
 * Orders files by name alone, ignoring the parent path, using String's case-sensitive
 * lexicographic order.
 */
package com.zenmerex.fastcam.gallery;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator<File>
{
    public FileNameComparator(PreviewActivity previewActivity)
    {
		this.activity = previewActivity;
	}

	final PreviewActivity activity;

	public int compareByName(File file1, File file2)
	{
        return (file1.getName().compareTo(file2.getName()));
    }

    public int compare(File file1, File file2)
    {
        return compareByName(file1, file2);
    }
}
