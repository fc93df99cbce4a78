/*
 * Runs on the UI thread once deletion ends: drops the selected items from the adapter, refreshes
 * the options menu, then dismisses the progress dialog.
 */
package com.zenmerex.fastcam.gallery;

import com.zenmerex.fastcam.RemovalProgressDialog;

class DeleteFinishedTask implements Runnable
{
	final DeleteFilesTask task;
	
	private final RemovalProgressDialog dialog;
	
	DeleteFinishedTask(DeleteFilesTask task, RemovalProgressDialog dialog)
	{
		this.task = task;
		this.dialog = dialog;
	}
	
	@Override
	public void run()
	{
		this.task.activity.adapter.removeSelected();
		
		// redraw menu
		this.task.activity.invalidateOptionsMenu();
		this.dialog.dismiss();
	}
}
