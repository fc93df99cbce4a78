/*
 * Keeps the activity's creation UI in step with broadcasts from a background GIF or video encoder,
 * choosing the branch by intent action. Progress, completion and start broadcasts act only when
 * their "path" extra equals activity.path, so updates for another capture are ignored.
 * GIF_PROGRESS and GIF_STARTED refresh the progress bar and counters. GIF_COMPLETE stores the
 * output file name as gifPath or videoPath and switches to the preview state. GIF_STOPPED restores
 * both create buttons, releases the path's lock through GIFLib and shows the preview again.
 */
package com.zenmerex.fastcam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.util.Log;

final class GifProgressReceiver extends BroadcastReceiver {
    final GIFActivity activity;

    GifProgressReceiver(final GIFActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
    	Log.d("GIF", "onReceive " + intent.getAction() + " " + intent.getIntExtra("shots", 0));
    	// Actions are matched by exact string; any other action falls through every branch and is
    	// ignored.
    	if (intent.getAction().equals("GIF_PROGRESS")) {
            if (intent.getStringExtra("path").equals(activity.path)) {
            	int current = intent.getIntExtra("current",-1);
            	int total = intent.getIntExtra("total",-1);
            	
            	// -1 marks a missing extra, and both counters must be present. E.g. current=5,
            	// total=20 sets the bar to max 20 and progress 5, and shows "5" and "20".
            	if (current != -1 && total != -1) {
	            	activity.progressBar.setMax(total);
	            	activity.progressBar.setProgress(current);
	            	activity.currentGifLabel.setText(""+current);
	            	activity.totalGifLabel.setText(""+total);
            	}
            }
        } else if(intent.getAction().equals("GIF_COMPLETE")) {
        	String type = intent.getStringExtra("type");
        	int current = intent.getIntExtra("current",-1);
        	int total = intent.getIntExtra("total",-1);
        	String path = intent.getStringExtra("path");
        	String fileName = intent.getStringExtra("filename");
        	
        	// All four extras must be present; type is not checked here and is read as is further
        	// down.
        	if (current != -1 && total != -1 && path != null && fileName != null) {
        		if (path.equals(activity.path)) {
	        		activity.progressBar.setMax(total);
	            	activity.progressBar.setProgress(current);
	            	activity.currentGifLabel.setText(""+current);
	            	activity.totalGifLabel.setText(""+total);
	            	
	            	// Any type other than exactly "GIF" is treated as video output and stored in
	            	// videoPath.
	            	if (type.equals("GIF")) {
	            		activity.gifPath = fileName;
	            	} else {
	            		activity.videoPath = fileName;
	            	}
	            	// previewPath is cleared and currentType set before showPreviewState runs, so
	            	// that call sees the new type and no earlier preview path.
	            	activity.previewPath = null;
	            	activity.currentType = type;
	            	activity.showPreviewState();
        		}
        	}
        } else if(intent.getAction().equals("GIF_STOPPED")) {
        	// GIF_STOPPED is not filtered by path, so any stop broadcast resets the buttons and
        	// unlocks the activity's current path.
        	activity.createGifButton.setText("Create GIF");
            activity.createGifButton.setEnabled(true);
            activity.createGifButton.setVisibility(View.VISIBLE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            activity.createVideoButton.setText("Create Video");
	            activity.createVideoButton.setEnabled(true);
	            activity.createVideoButton.setVisibility(View.VISIBLE);
            }
            // The lock on the current path is released before the preview is shown again.
            GIFLib.removeLock(activity.path);
            
        	activity.previewPath = null;
        	activity.showPreview(activity.path);
        } else if(intent.getAction().equals("GIF_STARTED")) {
        	String path = intent.getStringExtra("path");
        	
        	// Start broadcasts without a path, or for another path, are ignored.
        	if (path != null && path.equals(activity.path)) {
        		activity.showCreatingState();
        		int current = intent.getIntExtra("current",-1);
	        	int total = intent.getIntExtra("total",-1);
	        	
	        	// Unlike the progress branch, the labels are written even when the extras are
	        	// missing, which shows "-1".
	        	activity.currentGifLabel.setText(""+current);
            	activity.totalGifLabel.setText(""+total);
        	}
        }
    }
}
