/*
 * Deletes each selected file from storage along with its MediaStore row, and advances the progress
 * dialog once per entry. When the loop ends it posts DeleteFinishedTask to the activity's UI
 * thread, which updates the grid and closes the dialog.
 */
package com.zenmerex.fastcam.gallery;

import android.content.ContentResolver;
import android.provider.MediaStore;
import android.util.Log;

import com.zenmerex.fastcam.RemovalProgressDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * This Runnable performs the actual file removal 
 */
class DeleteFilesTask implements Runnable
{
	final GalleryImagesActivity activity;
	private final HashMap files;
	private final RemovalProgressDialog dialog; 
	private final ContentResolver resolver;
	 
	/**
	 * files maps each selected path to Boolean.TRUE; only the keys are read here.
	 */
	DeleteFilesTask(GalleryImagesActivity activity, HashMap files, RemovalProgressDialog dialog, ContentResolver resolver)
	{
		this.activity = activity;
		this.files = files;
		this.dialog = dialog;
		this.resolver = resolver;
	}
	
	@Override
	public void run()
	{
		// Every entry counts as a progress step, even a directory or a non-writable file, which is
		// skipped and not deleted.
		for (Iterator<Map.Entry<String, Boolean>> iterator = files.entrySet().iterator(); iterator.hasNext();)
		{
			//one progress step per file
			dialog.incrementPrimary();
			
			Map.Entry<String, Boolean> entry = iterator.next();
			Log.d(GalleryImagesActivity.TAG, "Will remove: " + entry.getKey());
			File file = new File(entry.getKey()); 
			if (!file.isDirectory())
			{
				if (file.canWrite())
				{
					file.delete();
					try
					{
						// Removes the media index row whose DATA column equals this absolute path.
						// The returned row count is only logged, and a failure is printed without
						// stopping the loop.
						int removed = this.resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
								MediaStore.Images.Media.DATA + " = ?", new String[] {file.getAbsolutePath()});
						Log.d(GalleryImagesActivity.TAG, "Deleted: " + removed);
						
					} 
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		this.activity.runOnUiThread(new DeleteFinishedTask(this, this.dialog));
	}
}
