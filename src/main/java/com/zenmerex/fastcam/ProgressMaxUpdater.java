/*
 * Runnable that sets a ProgressBar's maximum when run; RemovalProgressDialog posts it to the UI
 * thread, and run never reads owner.
 */
package com.zenmerex.fastcam;

import android.widget.ProgressBar;

class ProgressMaxUpdater implements Runnable {

	final RemovalProgressDialog owner;
	
	private final ProgressBar bar;
	private final int value;

	ProgressMaxUpdater(RemovalProgressDialog owner, ProgressBar bar, int value) {
		this.owner = owner;
		this.bar = bar;
		this.value = value;
	}

	@Override
	public void run() {
		bar.setMax(value);
	}
}
