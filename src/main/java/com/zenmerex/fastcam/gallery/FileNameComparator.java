package com.zenmerex.fastcam.gallery;

import android.annotation.SuppressLint;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name with String.compareTo. This is case-sensitive, so "B" sorts before "a".
 */
public class FileNameComparator implements Comparator 
{
    public FileNameComparator(PreviewActivity previewActivity)
    {
		this.activity = previewActivity;
	}

	final PreviewActivity activity;

	@SuppressLint("DefaultLocale") public int compareByName(File file1, File file2)
	{
        return (file1.getName().compareTo(file2.getName()));
    }

    public int compare(Object file1, Object file2)
    {
        return compareByName((File) file1, (File) file2);
    }
}
