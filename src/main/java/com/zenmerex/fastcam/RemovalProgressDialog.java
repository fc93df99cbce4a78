/*
 * Non-cancelable dialog showing one or two labelled progress bars while images are removed.
 * Setters may be called from any thread: each builds a LabelUpdater, ProgressUpdater or
 * ProgressMaxUpdater and posts it with runOnUiThread, so the context must be an Activity. The
 * counters live in this object and are incremented on the caller's thread before the new value is
 * posted.
 */
package com.zenmerex.fastcam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class RemovalProgressDialog extends Dialog implements DialogInterface.OnKeyListener{

	TextView primaryLabel;
	TextView secondaryLabel;
	ProgressBar primaryBar;
	ProgressBar secondaryBar;
	
	int primaryProgress = 0;
	int secondaryProgress = 0;
	
	/**
	 * Values below 2 hide the second bar and its label in onCreate.
	 */
	int barCount = 1;
	
	Context context;
	
	public RemovalProgressDialog(Context context, int barCount) {
		super(context, android.R.style.Theme_Holo_Dialog);
        this.context = context;
        this.barCount = barCount;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
        setTitle("Removing Images");

		setOnKeyListener(this);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
		// Bars and labels are only found here, so the update methods should be called after the
		// dialog has been shown.
		primaryBar = (ProgressBar) findViewById(R.id.progress_dialog_progressBar1);
		secondaryBar = (ProgressBar) findViewById(R.id.progress_dialog_progressBar2);
		primaryLabel = (TextView) findViewById(R.id.gif_nogif_label);
		secondaryLabel = (TextView) findViewById(R.id.progress_dialog_label2);
		
		if (barCount < 2){
			secondaryBar.setVisibility(View.GONE);
			secondaryLabel.setVisibility(View.GONE);
		}
    }
    
    public void setPrimaryLabel(String msg) {
    	((Activity) context).runOnUiThread(new LabelUpdater(this, primaryLabel, msg));
    }
    
    public void setSecondaryLabel(String msg) {
    	((Activity) context).runOnUiThread(new LabelUpdater(this, secondaryLabel, msg));
    }
    
    public void incrementPrimary() {
    	primaryProgress++;
    	postProgress(primaryProgress, primaryBar);
    }
    
    public void setPrimaryMax(int total) {
    	postMax(total, primaryBar);
    }
    
    public void incrementSecondary() {
    	secondaryProgress++;
    	postProgress(secondaryProgress, secondaryBar);
    }
    
    /**
     * Zeroes the counter and posts it, so the second bar can be reused from the start.
     */
    public void resetSecondary() {
    	secondaryProgress = 0;
    	postProgress(secondaryProgress, secondaryBar);
    }
    
    public void setSecondaryMax(int total) {
    	postMax(total, secondaryBar);
    }
    
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		// Returning true for back consumes that key, so back cannot dismiss the dialog; every
		// other key falls through.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
	
	private void postProgress(int progress, ProgressBar bar) {
		((Activity) context).runOnUiThread(
				new ProgressUpdater(this, bar, progress));
	}

	private void postMax(int maximum , ProgressBar bar) {
		((Activity) context).runOnUiThread(
				new ProgressMaxUpdater(this, bar, maximum));
	}
}
