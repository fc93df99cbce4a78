package com.zenmerex.fastcam;

import android.content.DialogInterface;

/**
 * Holds the GIF settings chosen when the dialog was built.
 */
class GifDeleteDialogListener implements DialogInterface.OnClickListener {

	final GIFActivity activity;
	
	private final String path;
	private final int widthValue;
	private final int heightValue;
	private final int frameDelay;
	private final int repeatCount;
	private final boolean deleteAfter;
	
	GifDeleteDialogListener(GIFActivity activity, String path, int widthValue, int heightValue,
								int frameDelay, int repeatCount, boolean deleteAfter){
		this.activity = activity;
		this.path = path;
		this.widthValue = widthValue;
		this.heightValue = heightValue;
		this.frameDelay = frameDelay;
		this.repeatCount = repeatCount;
		this.deleteAfter = deleteAfter;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Confirming starts creation with exactly those settings.
		activity.startGifCreation(path, widthValue, heightValue, frameDelay, repeatCount, deleteAfter);
	}

}
