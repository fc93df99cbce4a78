/*
 * Drives preview playback: only a message whose what is 111222333 makes the activity show its next
 * image and log its position.
 */
package com.zenmerex.fastcam.gallery;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class PreviewHandler extends Handler
{
	final PreviewActivity activity;
	
	PreviewHandler(PreviewActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		if (msg.what == 111222333)
		{
			this.activity.showNextImage();
			
			Log.v("Loaing Image: ", this.activity.position + "");
		}
	}
}
