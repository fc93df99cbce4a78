/*
 * Keeps the GIF settings chosen before a confirmation dialog and, on a click, hands them unchanged
 * to the activity's startGifCreation. The which argument is not checked, so every button this
 * listener is set on starts creation.
 */
package com.zenmerex.fastcam;

import android.content.DialogInterface;

class GifDeleteDialogListener implements DialogInterface.OnClickListener {

	final GIFActivity activity;
	
	private final String path;
	private final int delay;
	private final int skip;
	private final int in;
	private final int out;
	private final boolean reverse;
	
	GifDeleteDialogListener(GIFActivity activity, String path, int delay, int skip,
								int in, int out, boolean reverse){
		this.activity = activity;
		this.path = path;
		this.delay = delay;
		this.skip = skip;
		this.in = in;
		this.out = out;
		this.reverse = reverse;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startGifCreation(path, delay, skip, in, out, reverse);
	}

}
