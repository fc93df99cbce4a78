/*
 * Shows a short toast on the UI thread when a selected sequence is locked for GIF or video
 * creation and can't be deleted.
 */
package com.zenmerex.fastcam.gallery;

import android.widget.Toast;

class GifToastRunnable implements Runnable
{
	GifToastRunnable(DeleteTask t)
	{
		this.task = t;
	}

	/**
	 * Posted from DeleteTask to the UI thread.
	 */
	public void run()
	{
		Toast.makeText(this.task.gallery.activity, "Cannot delete sequence while creating GIF or Video.", Toast.LENGTH_SHORT).show();
	}

    final DeleteTask task;
}
