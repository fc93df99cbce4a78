package com.zenmerex.fastcam.gallery;

import android.app.Activity;

import java.io.File;
import java.io.FilenameFilter;

/*
 * This filter is used to only load jpgs
 */
class JpegFilter implements FilenameFilter
{
	final Activity activity;
	
	JpegFilter(Activity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean accept(File dir, String filename)
	{
		// Case-sensitive suffix test, so ".JPG" and ".jpeg" are rejected.
		return filename.endsWith(".jpg");
	}
}
