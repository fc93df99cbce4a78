package com.zenmerex.fastcam.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

/**
 * Refreshes the open folder's grid and menu from camera broadcasts.
 */
class GalleryImagesReceiver extends BroadcastReceiver
{
	final GalleryImagesActivity activity;

	GalleryImagesReceiver(final GalleryImagesActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d(GalleryImagesActivity.TAG, "onReceive " + intent.getAction() + " " + intent.getIntExtra("shots", 0));
		
		// "ENDED" only refreshes the menu, and only when the file's parent directory equals
		// folderPath.
		if (intent.getAction().equals("ENDED"))
		{
			String path = intent.getStringExtra("path");
			//check for the folder, update only if the receiving folder is the same as the opened one 
			if ((path != null) && (!path.equals("")) && (path.lastIndexOf("/") != -1) && ((path.substring(0, path.lastIndexOf("/"))).equals(activity.folderPath)))
			{
				//update the options menu
				activity.invalidateOptionsMenu();
			}
		}
		else if (intent.getAction().equals("SHOT_STORED"))
		{
			//update model here
			String path = intent.getStringExtra("path");
			// These checks guard the substring. The parent is everything before the last slash,
			// e.g. "/dcim/seq/1.jpg" gives "/dcim/seq".
			if ((path != null) && (!path.equals("")) && (path.lastIndexOf("/") != -1))
			{
				String subPath = path.substring(0, path.lastIndexOf("/"));
				Log.d(GalleryImagesActivity.TAG, "subPath: " + subPath);
				//update only if the event is for this folder 
				if ((subPath.equals(activity.folderPath)) && (activity.adapter != null))
				{
					/*
					 * Add it to the model and the adapter will update the view
					 */
					activity.adapter.addToTop(new GalleryItem(path, null, 0));
				}
			}
		}
		else if (intent.getAction().equals("GIF_COMPLETE"))
		{
			// Here "path" is the folder itself and is compared directly with folderPath;
			// "filename" names the gif.
			String path = intent.getStringExtra("path");
			
			if ((path != null) && (!path.equals("")))
			{
				Log.d(GalleryImagesActivity.TAG, "subPath: " + path);
				//update only if the event is for this folder
				if (path.equals(activity.folderPath))
				{
					// The menu is refreshed before the file checks, so it updates even when no
					// item is added.
					activity.invalidateOptionsMenu();
					String fileName = intent.getStringExtra("filename");
					//update model here - check for empty string
					if ((fileName != null) && (!fileName.equals("")) && (activity.adapter != null))
					{
						//check if the gif file exists
						File file = new File(fileName);
						if ((file != null) && (file.exists()))
						{
							// A negative index means the gif is not listed yet, so repeated
							// broadcasts add it only once.
							if (activity.adapter.indexOfPath(fileName) < 0)
							{
								// With a null path, getPath falls back to the key, which is the
								// gif file name.
								GalleryItem item = new GalleryItem(fileName, null, 1);
								activity.adapter.add(item);
							}
						}								
					}				
				}
			}
		}
	}
}
