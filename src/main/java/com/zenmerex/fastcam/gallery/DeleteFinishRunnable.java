/*
 * Finishes a deletion on the UI thread after the worker is done: it drops removed items from the
 * grid, rebuilds the menu and closes the progress dialog.
 */
package com.zenmerex.fastcam.gallery;

import com.zenmerex.fastcam.RemovalProgressDialog;

class DeleteFinishRunnable implements Runnable
{
    DeleteFinishRunnable(DeleteTask t, RemovalProgressDialog p)
    {
    	this.task = t;
    	this.progress = p;
    }

    public void run()
    {
      this.task.gallery.adapter.removeSelected();
      this.task.gallery.invalidateOptionsMenu();
      this.progress.dismiss();
    }

    final DeleteTask task;
    private final RemovalProgressDialog progress;
}
