/*
 * Decodes one ImageBrowser frame in the background. doInBackground chooses the file by the
 * browser's mode and pads the time since construction up to delayMillis. onPostExecute then shows
 * the bitmap, steps the index and schedules the next task. finished is set in both completion
 * paths, so ImageBrowser.scheduleLoad can start a successor.
 */
package com.zenmerex.fastcam;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

class PreviewLoadTask extends AsyncTask<Void, Object, Bitmap> {

	boolean finished = false;
	/**
	 * The delay is measured from construction, so decode time counts toward it: a 100 ms delay
	 * with a 30 ms decode sleeps 70 ms.
	 */
	long startTime = System.currentTimeMillis();
	
	final ImageBrowser owner;
	
	public PreviewLoadTask(ImageBrowser owner) {
		this.owner = owner;
	}

	public boolean isFinished(){
		return finished;
	}
	
	@Override 
	protected void onPreExecute() {
	}
	
	@Override 
	protected Bitmap doInBackground(Void... params) {
		

		if (isCancelled())
			return null;
		
		Bitmap bm = null;
		
		if (owner.mode == ImageBrowser.MODE_FORWARD)
			bm = owner.loadNext(false);
		else if (owner.mode == ImageBrowser.MODE_BACKWARD)
			bm = owner.loadPrevious(false);
		else
			bm = owner.loadCurrent();
		
		if (bm == null)
			return null;
		
		try {
			if (owner.delayMillis > 0 && owner.mode != ImageBrowser.MODE_JUMP){
				long elapsed = System.currentTimeMillis() - startTime;
				if (elapsed < owner.delayMillis)
					Thread.sleep(owner.delayMillis - elapsed);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if (!isCancelled())
			return bm;
		else 
			return null;
	}
	
	@Override 
	protected void onPostExecute(Bitmap bm) {
		super.onPostExecute(bm);
    	// Must be set before scheduleLoad below, or that call would see this task unfinished and
    	// start nothing.
    	finished = true;
		if (isCancelled())
			return;

		// A result arriving after pause or halt is dropped and the chain ends; a jump displays
		// once without rescheduling.
		if ((owner.navigating || owner.mode == ImageBrowser.MODE_JUMP) && !owner.halted) {
			if (bm != null)
				owner.previewView.setBitmap(bm, owner.fitToScreen);

			
			if (owner.mode == ImageBrowser.MODE_FORWARD)
				owner.advance();
			else if (owner.mode == ImageBrowser.MODE_BACKWARD)
				owner.retreat();
			
			if (owner.mode != ImageBrowser.MODE_JUMP)
				owner.scheduleLoad();
		}
	}
	
	@Override 
	protected void onCancelled(Bitmap result) {
		Log.d("PREVIEW", "Task canceled");
    	finished = true;
		super.onCancelled(result);
	}
}
