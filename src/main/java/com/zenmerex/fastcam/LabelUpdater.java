/*
 * Carries a label and its text, both fixed at construction, so the change can be handed as a
 * Runnable to the thread that owns the view.
 */
package com.zenmerex.fastcam;

import android.widget.TextView;

/**
 * Sets one label's text. RemovalProgressDialog posts it to the UI thread.
 */
class LabelUpdater implements Runnable {

	final RemovalProgressDialog owner;
	
	private final TextView label;
	private final String text;

	LabelUpdater(RemovalProgressDialog owner, TextView label, String text) {
		this.owner = owner;
		this.label = label;
		this.text = text;
	}

	@Override
	public void run() {
		label.setText(text);
	}
}
