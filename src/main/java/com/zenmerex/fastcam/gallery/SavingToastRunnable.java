/*
 * Shows a short toast on the UI thread when a selected sequence is locked by an ongoing capture
 * save and can't be deleted.
 */
package com.zenmerex.fastcam.gallery;

import android.widget.Toast;

class SavingToastRunnable implements Runnable
{
	SavingToastRunnable(DeleteTask t)
	{
		this.task = t;
	}

	/**
	 * Posted from DeleteTask to the UI thread.
	 */
	public void run()
	{
		Toast.makeText(this.task.gallery.activity, "Cannot delete sequence while saving.", Toast.LENGTH_SHORT).show();
	}

	final DeleteTask task;
}
