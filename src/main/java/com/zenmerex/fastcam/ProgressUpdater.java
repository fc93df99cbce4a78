/*
 * Runnable that sets a ProgressBar's current progress when run; RemovalProgressDialog posts it to
 * the UI thread, and run never reads owner.
 */
package com.zenmerex.fastcam;

import android.widget.ProgressBar;

class ProgressUpdater implements Runnable {

	final RemovalProgressDialog owner;
	
	private final ProgressBar bar;
	private final int value;

	ProgressUpdater(RemovalProgressDialog owner, ProgressBar bar, int value) {
		this.owner = owner;
		this.bar = bar;
		this.value = value;
	}

	@Override
	public void run() {
		bar.setProgress(value);
	}
}
