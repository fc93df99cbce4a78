/*
 * Keeps the folder grid's per-folder image counts current from broadcasts that carry a path extra.
 * ENDED recounts the filtered files of the path's parent folder, and SHOT_STORED adds one to the
 * parent folder's count. GIF_COMPLETE clears the flag on the folder the path names and refreshes
 * that folder's count if it changed.
 */
package com.zenmerex.fastcam.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

class FolderEventReceiver extends BroadcastReceiver
{
	FolderEventReceiver(GalleryFoldersActivity a)
	{
		this.activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d(GalleryFoldersActivity.TAG, "onReceive " + intent.getAction() + " " + intent.getIntExtra("shots", 0));

		if (intent.getAction().equals("ENDED"))
		{
			String path = intent.getStringExtra("path");
			if ((path != null) && (!path.equals("")))
			{
				// The parent folder is the path up to its last slash, so "/a/b/c.jpg" gives
				// "/a/b", which must match an adapter key exactly.
				if (path.lastIndexOf("/") != -1)
				{
					String subPath = path.substring(0, path.lastIndexOf("/"));
					File file = new File(subPath);
					// Counts with the activity's file filter, so only files that filter accepts
					// are counted.
					this.activity.adapter.setPathCount(subPath, file.listFiles(activity.fileFilter).length);
				}
			}
		}
		else if (intent.getAction().equals("SHOT_STORED"))
		{
			String path = intent.getStringExtra("path");
			if ((path != null) && (!path.equals("")))
			{
				if (path.lastIndexOf("/") != -1)
				{
					String subPath = path.substring(0, path.lastIndexOf("/"));
					Log.d(GalleryFoldersActivity.TAG, "subPath: " + subPath);
					this.activity.adapter.incrementPathCount(subPath);
				}
			}
		}
		else if (intent.getAction().equals("GIF_COMPLETE"))
		{
			String path = intent.getStringExtra("path");
			if ((path != null) && (!path.equals("")))
			{
				if (path.lastIndexOf("/") != -1)
				{
					// Here the path names the folder itself, not a file inside it.
					activity.adapter.unflagPath(path);
					if (this.activity.adapter != null)
					{
						File file = new File(path);
						if ((file != null) && (file.exists()))
						{
							int dirIndex = this.activity.adapter.indexOfPath(path);
							if (dirIndex != -1)
							{
								File[] files = file.listFiles(activity.fileFilter);
								if ((files != null) && (files.length != 0))
								{
									GalleryItem item = this.activity.adapter.getItemAt(dirIndex);
									// The adapter is notified only when the count differs, so an
									// unchanged folder causes no redraw.
									if ((item != null) && (files.length != item.getCount()))
									{
										item.setCount(files.length);
										this.activity.adapter.notifyDataSetChanged();
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	final GalleryFoldersActivity activity;
}
