package com.zenmerex.fastcam.gallery;

import android.widget.Toast;

class SavingToastRunnable implements Runnable
{
	SavingToastRunnable(DeleteTask t)
	{
		this.task = t;
	}

	/**
	 * Posted from DeleteTask to the UI thread. A duration of 0 is Toast.LENGTH_SHORT.
	 */
	public void run()
	{
		Toast.makeText(this.task.gallery.activity, "Cannot delete sequence while saving.", 0).show();
	}

	final DeleteTask task;
}
