/*
 * Started service that moves captured shots out of FastLib to storage one store call at a time,
 * showing a foreground notification with a progress bar. The START_SAVING action starts a
 * SaveThread with this service and STOP_SAVING drops the foreground state. Each stored file is
 * sent to the media scanner and announced with SHOT_STORED or ENDED; when storing stops, the
 * folder's capture lock is removed and one outcome is broadcast: ENDED_WITH_ERROR,
 * ENDED_WITH_SHOTS or ENDED_SAVE. FastLib.SERVICE_RUNNING is set while draining and cleared
 * afterwards and on destroy.
 */
package com.zenmerex.fastcam;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;

public class SaveService extends Service {

	 NotificationManager notificationManager;
	 NotificationCompat.Builder notificationBuilder;
     Notification notification = null;
     final int foregroundId = 1;
	private boolean finished = false;
	
	 private boolean saving = false;
	    
	 @Override
	 public void onCreate() {
	  super.onCreate();
	  notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	 }
	 
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String what = intent.getAction();
		Log.d("SaveService", "onStartCommand: "+what);
		if(what.equals("com.zenmerex.fastcam.START_SAVING")) startSaving();
		else if(what.equals("com.zenmerex.fastcam.STOP_SAVING")) stopSaving();
		
	    // START_NOT_STICKY means the system does not restart the service after killing it.
	    return START_NOT_STICKY;
	}
	
	private void startSaving(){
		Thread save = new SaveThread(this);
		save.start();
	}
	
	final void saveShots(){
		//start storing them
		int shots = FastLib.getShots();
		// start keeps the first count as the progress bar's maximum while shots counts down.
		final int start = shots;
		
		Log.e("SERVICE", "--------------------- shots :"+shots +" "+FastLib.getShots());
		
		// With nothing to save, no notification is shown and nothing is broadcast.
		if(shots==0) return;
		
		String storing = "fastcam";
		int retries = 0;
		String file = "";
		if(FastLib.SERVICE_RUNNING) Log.d("SERVICE", "SERVICE WAS RUNNING");
		FastLib.SERVICE_RUNNING = true;
		FastLib.enableServiceStore();
		Log.d("SERVICE", "startSaving");
		showSavingNotification("SAVING");
		// Results longer than two characters are a saved file: a flag character then its path, so
		// "1/a/b.jpg" gives end true and path "/a/b.jpg". Exactly two characters starting with '0'
		// is an error whose second character is its code. The loop runs while results are longer
		// than two.
		while(storing.length()>2){
			storing = FastLib.store(2);
			Log.d("SERVICE", "Stored: "+storing);
			if(storing.length()>2){
				String path = storing.substring(1);
				boolean end = storing.charAt(0)=='1';
				file = path; //so we can remove capture lock later
				shots--;
				//scan file in gallery
				Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				scan.setData(Uri.fromFile(new File(path)));
				sendBroadcast(scan);
				if(end){ //the end flag was set on this shot
					releaseCaptureLock(file);
					Intent si = new Intent();
					si.setAction("ENDED");
					si.putExtra("shots", shots);
					si.putExtra("path", path);
					sendBroadcast(si);
				}else{ //broadcast that a shot was stored
					Intent si = new Intent();
					si.setAction("SHOT_STORED");
					si.putExtra("shots", shots);
					si.putExtra("path", path);
					sendBroadcast(si);
				}
				// E.g. start 10 after three stores gives progress 3 of 10.
				updateProgress(start, start-shots); //update progress bar notification
			}
			if(storing.length()==2 && storing.charAt(0)=='0'){ //error
				// Errors get two retries for the whole run, not per shot: each purges one image
				// and sets a four-character dummy so the loop goes on; a third error ends it.
				if(retries < 2){
					FastLib.purgeOne(); //wipe a jpg from memory
					retries++;
					storing = "fast"; //prevent loop from ending
				}
			}
		}
		
		//became unable to store
		releaseCaptureLock(file);
		FastLib.SERVICE_RUNNING = false;
		if(storing.charAt(0)=='0'){ //this was an error
			String codeStr = "0";
			try{
				// The code is the result's second character; if it has none, the exception leaves
				// "0".
				codeStr = ""+storing.charAt(1);
			}catch(Exception e){
				e.printStackTrace();
			}
			// After an error every remaining image is purged, so shots is reported as 0.
			FastLib.purge();
			Intent si = new Intent();
			si.setAction("ENDED_WITH_ERROR");

			si.putExtra("shots", 0);
			si.putExtra("path", file);
			si.putExtra("code", codeStr);
			sendBroadcast(si);
		}else if(shots > 0){
			// Flags that unsaved shots remain after the run.
			FastLib.UNPROCESSED_BROADCAST = true;
			//shots are left unsaved
			Intent si = new Intent();
			si.setAction("ENDED_WITH_SHOTS");
			si.putExtra("shots", shots);
			sendBroadcast(si);
		}else{
			Intent si = new Intent();
			si.setAction("ENDED_SAVE");
			si.putExtra("shots", shots);
			si.putExtra("path", file);
			sendBroadcast(si);
			
			finished = true;
		}	
		
		// Reached on every path past the zero-shot check, so the foreground notification is always
		// dropped after a run.
		stopSaving();
	}
	
	private void stopSaving(){
		stopForeground(true);
		saving = false;
	}
	
	private void releaseCaptureLock(String path){
		if(path==null || path.equals("")) return;
		
		//get path without trailing file
		if(path.lastIndexOf("/") > 1){
			path = path.substring(0, path.lastIndexOf("/"));
		}else return; //file looks weird
		
		File folder = new File(path);
		FastLib.removeCaptureLock(folder);
		Log.d("SAVE", "REMOVED CAPTURE LOCK FOR: "+folder.getAbsolutePath());
	}
	
	void showSavingNotification(String text){
		notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
		notificationBuilder.setContentTitle("High-Speed Camera");
		notificationBuilder.setTicker("High-Speed Camera");
		notificationBuilder.setContentText("Saving images...");
        notificationBuilder.setWhen(0);

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notificationBuilder.setContentIntent(pendingIntent);
        notification = notificationBuilder.build();
        // updateProgress reuses foregroundId, so it updates this same notification instead of
        // posting another.
        startForeground(foregroundId, notification);
        saving = true;
	}
	
	void updateProgress(int max, int progress){
		// Ignored after stopSaving, so a late update cannot post the notification again.
		if(saving){
			notificationBuilder.setProgress(max, progress, false);
			if(progress>=max) notificationBuilder.setContentText("Saving complete.");
			notificationManager.notify(foregroundId, notificationBuilder.build());
		}
	}
	
	@Override
	public void onDestroy() {
		// Clears the running flag even if the service is destroyed during a save.
		FastLib.SERVICE_RUNNING = false;
		super.onDestroy();
	}
	
}
