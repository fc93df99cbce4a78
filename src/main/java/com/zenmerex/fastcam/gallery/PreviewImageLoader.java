package com.zenmerex.fastcam.gallery;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Loads the next or previous frame in the background, then, while playing, shows it and schedules
 * the following one.
 */
class PreviewImageLoader extends AsyncTask<Void, Void, Bitmap>
{
	final PreviewActivity activity;
	
	PreviewImageLoader(PreviewActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute()
	{
		/*
		 * Nothing to prepare
		 */
	}
	
	/*
	 * Only load the bitmap in the background 
	 */
	@Override
	protected Bitmap doInBackground(Void... params)
	{
		Bitmap bit = null;
		
		if (this.activity.playbackDirection == PreviewActivity.DIRECTION_NEXT)
		{
			bit = this.activity.loadNextBitmap(false);
		}
		else
		{
			bit = this.activity.loadPreviousBitmap(false);
		}
		
		
		try
		{
			// frameDelay is the wait between frames in milliseconds. A null bitmap or zero
			// skips the wait.
			if ((bit != null) && (this.activity.frameDelay > 0))
			{
				/*
				 * If the main thread started the loader, don't bother 
				 * waiting for the time
				 */
				if (!this.activity.started)
				{
					Thread.sleep(this.activity.frameDelay);
				}
			}
		} 
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
			
		return bit;
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		showBitmap(bitmap);
	}
	
	protected void showBitmap(Bitmap result)
	{
		super.onPostExecute(result);
		
		// started is cleared first, so the next loader waits its delay again.
		this.activity.started = false;
		/*
		 * Playback is stopped: undo the step in the current direction
		 */
		if (!this.activity.playing)
		{
			if (this.activity.playbackDirection == PreviewActivity.DIRECTION_PREVIOUS)
			{
				this.activity.advanceIndex();
			}
			else if (this.activity.playbackDirection == PreviewActivity.DIRECTION_NEXT)
			{
				this.activity.retreatIndex();
			}
		}
		else 
		{
			if (result != null)
			{
				//the image is already loaded, show it
				this.activity.previewView.setBitmap(result, this.activity.rotationChanged);
			}
			// Labels are 1-based: position 0 shows "1", and the total is the file count.
			this.activity.currentLabel.setText((this.activity.position + 1) + "");
			this.activity.totalLabel.setText(this.activity.imageFiles.size()+"");
			
			// The index moves only after showing, so the next load starts from the new position.
			if (this.activity.playbackDirection == PreviewActivity.DIRECTION_NEXT)
			{
				//advance the index
				this.activity.advanceIndex();
			}
			
			if (this.activity.playbackDirection == PreviewActivity.DIRECTION_PREVIOUS)
			{
				//rewind the index
				this.activity.retreatIndex();
			}
			
			// Each shown frame schedules the next one, which keeps playback chained until playing
			// is cleared.
			Log.d("PREVIEW", "Current: " + this.activity.position);
			
			//restart the playback task
			this.activity.startPlaybackTask();				
		}
	}
}
