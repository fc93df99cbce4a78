/*
 * Keeps an open preview in step with new shots: a shot stored in the viewed folder is put at the
 * front of the image list, and the labels and position are shifted to match.
 */
package com.zenmerex.fastcam.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

class PreviewReceiver extends BroadcastReceiver
{
	final PreviewActivity activity;
	
	PreviewReceiver(PreviewActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		
		
		Log.d("Preview", "onReceive " + intent.getAction() + " " + intent.getIntExtra("shots", 0));
		
		if (intent.getAction().equals("ENDED"))
		{
			
		}
		else if (intent.getAction().equals("SHOT_STORED"))
		{
			//update model here
			String path = intent.getStringExtra("path");
			
			// path must be non-null and contain "/", or this line throws.
			String folder = path.substring(0, path.lastIndexOf("/"));
			
			if (this.activity.folderPath.equals(folder))
			{
				Log.d("Preview", "NEW FILE " + path);
				
				/*
				 * Add it to the model and update the labels
				 */
				if (this.activity.imageFiles != null)
				{
					this.activity.imageFiles.add(0, new File(path));
					this.activity.totalLabel.setText(this.activity.imageFiles.size()+"");
					// Prepending moves every file one index later, so position rises to keep the
					// same image in view: position 3 becomes 4 and is shown as "5".
					this.activity.position++;
					this.activity.currentLabel.setText((this.activity.position + 1) + "");
				}
			}
		}
	}
}
