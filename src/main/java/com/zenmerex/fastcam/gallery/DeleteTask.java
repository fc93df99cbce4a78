/*
 * Deletes every selected sequence folder on a worker thread and reports through a two-bar progress
 * dialog, with the primary bar for folders and the secondary bar for images in the current folder.
 * Folders locked for capture or for GIF or video creation are skipped, and a toast is posted to
 * the UI thread only when that folder was the sole selection. When the loop ends, a finishing
 * runnable is posted to the UI thread.
 */
package com.zenmerex.fastcam.gallery;

import android.content.ContentResolver;
import android.provider.MediaStore;
import android.util.Log;

import com.zenmerex.fastcam.FastLib;
import com.zenmerex.fastcam.GIFLib;
import com.zenmerex.fastcam.RemovalProgressDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class DeleteTask implements Runnable
{
	DeleteTask(GalleryActivity g, HashMap s, RemovalProgressDialog p, ContentResolver r)
	{
		this.gallery = g;
		this.selected = s;
		this.progress = p;
		this.resolver = r;
	}

	public void run()
	{
		for (Iterator<Map.Entry<String, Boolean>> iterator = this.selected.entrySet().iterator(); iterator.hasNext();)
		{
			Map.Entry<String, Boolean> entry = iterator.next();

			Log.d(GalleryActivity.TAG, "Will remove: " + entry.getKey());
			// Counted before the lock checks, so skipped folders still advance the primary bar.
			progress.incrementPrimary();
			
			File dir = new File(entry.getKey());

			if (FastLib.isCaptureLock(dir))
			{
				if (this.selected.size() == 1)
				{
					gallery.runOnUiThread(new SavingToastRunnable(this));
				}
				continue;
			}
			else if (GIFLib.isLockedFile(dir))
			{
				if (this.selected.size() == 1)
				{
					gallery.runOnUiThread(new GifToastRunnable(this));
				}
				continue;
			}
			
			if (dir.isDirectory())
			{
				File[] files = dir.listFiles();
				// A directory with no entries is deleted at once; its files go first otherwise.
				if ((files != null) && (files.length != 0))
				{
					this.progress.setSecondaryMax(files.length);
					this.progress.resetSecondary();
					for (int i = 0; i < files.length; i++)
					{
						if (files[i].isFile())
						{
							files[i].delete();
							try
							{
								// Drops the media store row whose data column equals this path; a
								// failure is only printed, so the loop goes on.
								int count = this.resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + " = ?", new String[] { files[i].getAbsolutePath() });
								Log.d(GalleryActivity.TAG, "Deleted: " + count);
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}

							this.progress.incrementSecondary();
						}
					}
				}
				dir.delete();
			}
		}
		gallery.runOnUiThread(new DeleteFinishRunnable(this, this.progress));
	}

	private final RemovalProgressDialog progress;
	private final HashMap selected;
	private final ContentResolver resolver;
	final GalleryActivity gallery;
}
