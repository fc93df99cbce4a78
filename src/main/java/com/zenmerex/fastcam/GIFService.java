/*
 * Builds a GIF or MP4 from the JPEG frames in one directory, one job per intent handed to
 * onHandleIntent. The handler reads the frame range, stride, delay and scale from the intent
 * extras and sorts the directory's JPEG files. It then feeds each chosen frame through
 * loadScaledBitmap into addGifFrame or addVideoFrame, which open the output on the first frame.
 * Progress goes out as GIF_STARTED, GIF_PROGRESS and GIF_COMPLETE broadcasts and through a
 * foreground notification whose builder is kept in fields between calls. Static GIFLib flags and a
 * lock on the directory mark the job as busy and are cleared at the end or in onDestroy.
 */
package com.zenmerex.fastcam;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GIFService extends QueueIntentService {

    /**
     * Set only once startForeground has run; the frame methods skip notification updates while it
     * is false, so notificationBuilder is not touched before it is built.
     */
    private boolean inForeground = false;
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    
    /**
     * The same id goes to startForeground and to notify, so each progress update replaces the
     * foreground notification rather than adding another.
     */
    final int notificationId = 1;
    Notification notification = null;
    String statusMessage = null;

    public GIFService(){
    	super("GIFService");
    }
    
	@Override
	protected void onHandleIntent(Intent intent) {
		String type = intent.getStringExtra("type");
    	String dir = intent.getStringExtra("path");
    	int delay = intent.getIntExtra("delay",100);
    	int skip = intent.getIntExtra("skip",1);
    	int in = intent.getIntExtra("in",0);
    	// 9999999 marks that no end was given; it is replaced below by the index of the last file.
    	int out = intent.getIntExtra("out",9999999);
    	boolean reverseGif = intent.getBooleanExtra("reverse",false);
    	int scale = intent.getIntExtra("scale", 0);
    	
    	// A stride of 0 would never advance the frame loops, so it is forced to 1.
    	if (skip == 0) skip = 1;
    	
    	String filename = "";
    	List<File> files = null;
    	int currentFrame = 0;
    	boolean err = false;

    	Log.d(type, "x-CREATING "+type+"-----------------------------------------------------");
    	Log.d(type, "x-Path: " + dir);
    	Log.d(type, "x-delay: "+delay);
    	Log.d(type, "x-skip: "+skip);
    	Log.d(type, "x-in: "+in);
    	Log.d(type, "x-out: "+out);
    	Log.d(type, "x-reverse: "+reverseGif);
    	

    	// Marks the job busy and records its directory before any work, so onDestroy can drop the
    	// lock if the service dies midway; a lock tag already on the directory is kept.
    	GIFLib.enabled = true;
    	GIFLib.busy = true;
    	GIFLib.activePath = dir;
    	if (!GIFLib.isLockedDir(dir)) {
    		GIFLib.writeLockTag(dir, intent.getIntExtra("what", 0));
    	}
    	
    	startForegroundNotification(type);

    	JpgFilenameFilter jpgFilter = new JpgFilenameFilter(this);
    	   	
    	try
    	{
	    	File fd = new File(dir);
			if (!fd.exists()) throw new Exception("DIR DOES NOT EXIST");

			File[] filesTmp = fd.listFiles(jpgFilter);
			if (filesTmp == null || filesTmp.length == 0) throw new Exception("NO FILES");

			// out is an inclusive index, so with 10 files it becomes 9, and with in at 0 the total
			// sent below is out - in + 1 = 10.
			if (out == 9999999) out = filesTmp.length - 1;
			
			files = Arrays.asList(filesTmp);
			// Frame indices refer to positions in this sorted list, not to directory order.
			Collections.sort(files, new FileNameComparator(this));
			
			Intent broadcastBegin = new Intent();
			broadcastBegin.setAction("GIF_STARTED");
			broadcastBegin.putExtra("total", (out - in + 1));
			broadcastBegin.putExtra("current", 0);
			broadcastBegin.putExtra("path", dir);
			sendBroadcast(broadcastBegin);
	    	
			if (type.equals("GIF"))
				filename = dir + "/" + fd.getName() + ".gif";
			else if (type.equals("Video"))
				filename = dir + "/" + fd.getName() + ".mp4";
			
			File savedFile=new File(filename);
			
			// A previous output with the same name is removed from disk and from the media store
			// so the new file is indexed afresh; a failed store delete is only logged.
			if (savedFile.exists()) {
				if (!savedFile.delete()) throw new Exception("COULD NOT DELETE " + type);
				else {
		            //remove the deleted file's entry from the media store
		            try {
		                int deleted = getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		                        MediaStore.MediaColumns.DATA + " = ?", new String[] { savedFile.getAbsolutePath() });
		                Log.d(type, "Deleted: " + deleted);
		            }
		            catch(Exception e) {
		                e.printStackTrace();
		            }
				}
			}
			
			if (reverseGif == false) {
				// currentFrame grows by skip, not by one, so it stays in source-frame units: with
				// in 0, out 9 and skip 3 the frames are 0, 3, 6, 9 and progress reads 0, 3, 6, 9
				// of 10. Only the first pass has currentFrame 0, which is what makes the add
				// methods open the output.
				for (int frame = in ; frame <= out; frame=frame+skip)
				{
					if (frame > out) break;
					// Clearing GIFLib.enabled elsewhere or cancelling the current job ends the
					// loop early; the partial output is still closed below.
					if (GIFLib.enabled == false) break;
					if (isCurrentCancelled()) break;
					
					if (type.equals("GIF"))
						addGifFrame(frame, delay, files, null, filename, currentFrame, out - in + 1, dir, scale);
					else				
						addVideoFrame(frame, delay, files, null, filename, currentFrame, out - in + 1 , dir, scale);
					currentFrame = currentFrame + skip;
				}
			} else {
				// The same stride walk from out down to in, so the output plays the range
				// backwards.
				for (int frame = out ; frame >= in; frame=frame - skip)
				{
					if (frame < in) break;
					if (GIFLib.enabled == false) break;
					if (isCurrentCancelled()) break;
					
					if (type.equals("GIF"))
						addGifFrame(frame, delay, files, null, filename, currentFrame, out - in + 1 , dir, scale);
					else				
						addVideoFrame(frame, delay, files, null, filename, currentFrame, out - in + 1 , dir, scale);
					currentFrame = currentFrame + skip;
				}
			}
			
	    	// Closing or finishing writes out the output; for video the encoder is then released
	    	// in the finally block.
	    	if (type.equals("GIF"))
				GIFLib.Close();
	    	else if (videoEncoder != null)
	    		videoEncoder.finish();
    	}
    	catch (Exception e)
    	{
    		// Any failure, including a missing directory or no JPEG files, lands here and is
    		// reported with err set in the completion broadcast.
    		Analytics.sendException(getApplicationContext(), e, true);
    		e.printStackTrace();
    		err = true;
    		// A frame that fails to load leaves the GIF open; closing an unopened one does nothing.
    		if (type.equals("GIF")) GIFLib.Close();
    		GIFLib.removeLock(dir);
    	} finally {
    		// Runs on success and failure alike, so the encoder is released and the field cleared
    		// before the next job, which creates a new encoder on its first frame.
    		if (type.equals("Video") && videoEncoder != null) {
	    		videoEncoder.release();
	    		videoEncoder = null;
	    	}
    	}
    	
		// The scan is sent even after a failure; filename is still empty if the error came before
		// it was chosen.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(filename);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
		
    	GIFLib.busy = false;
    	GIFLib.activePath = "";
    	GIFLib.removeLock(dir);
    	
    	Intent broadcast = new Intent();
    	broadcast.setAction("GIF_COMPLETE");
    	// files is still null when the directory check or listing failed, so total and current are
    	// left out in that case.
    	if (files != null) broadcast.putExtra("total", (out - in + 1));
    	if (files != null) broadcast.putExtra("current", currentFrame);
    	broadcast.putExtra("path", dir);
    	broadcast.putExtra("filename", filename);
    	broadcast.putExtra("err", err);
    	// stopped lets receivers tell a cancelled job from a finished one, while err covers
    	// failures.
    	broadcast.putExtra("stopped", isCurrentCancelled());
    	broadcast.putExtra("type", type);
    	sendBroadcast(broadcast);
    	
    	// stopForeground(true) also removes the notification; clearing inForeground keeps later
    	// progress calls from posting it again.
    	stopForeground(true);
    	inForeground = false;
	}

	
	/**
	 * Loads frame i, opens the GIF on the first call of a job and appends the frame; current and
	 * total only feed the progress broadcast and notification.
	 */
	public void addGifFrame(int i, int delay, List<File> bmpFiles, Bitmap bmp, String filename, int current, int total, String path, int resize) throws IOException
	{
		Bitmap frame = loadScaledBitmap(bmpFiles.get(i).getAbsolutePath(), bmp, resize);
		if (current == 0)
		{
			// The first frame's size sets the GIF dimensions; later frames are added without being
			// resized to it.
			int initRes = GIFLib.Init(filename, frame.getWidth(), frame.getHeight(), 256, 100, delay);
			if (initRes != 0) throw new RuntimeException("Error initing GIF");
		}
		
		Log.d("GIFService", "Parsing " + i);
		int res = GIFLib.AddFrame(frame);
		// On a failed append the GIF is closed before the exception reaches onHandleIntent, whose
		// catch marks the job as failed.
		if (res < 0)
		{
			GIFLib.Close();
			throw new RuntimeException("Error adding frame");
		}
		
    	Intent broadcast = new Intent();
    	broadcast.setAction("GIF_PROGRESS");
    	broadcast.putExtra("total", total);
    	broadcast.putExtra("current", current);
    	broadcast.putExtra("path", path);
    	sendBroadcast(broadcast);
    	

    	if (inForeground) {
    		updateProgressNotification(total, current, "GIF");
    	}
	}
	
	VideoEncoder videoEncoder;
	
	public void addVideoFrame(int i, int delay, List<File> bmpFiles, Bitmap bmp, String filename, int current, int total, String path, int resize) throws IOException
	{
		Bitmap frame = loadScaledBitmap(bmpFiles.get(i).getAbsolutePath(), bmp, resize);
		if (current == 0)
		{
			// Opened on the first frame with its dimensions; delay * 10 turns the default delay of
			// 100 into 1000 for the encoder.
			videoEncoder = new VideoEncoder(filename, frame.getWidth(), frame.getHeight(), 6000000, delay * 10);
		}
		
		Log.d("GIFService", "Parsing " + i);
		try {
			videoEncoder.encodeFrame(frame);
		} catch (Exception e)
		{
			e.printStackTrace();
			// The encoder is released before rethrowing; the field stays set, so the finally block
			// in onHandleIntent still runs its release and clears it.
			videoEncoder.release();
			throw e;
		}
		
    	Intent broadcast = new Intent();
    	broadcast.setAction("GIF_PROGRESS");
    	broadcast.putExtra("total", total);
    	broadcast.putExtra("current", current);
    	broadcast.putExtra("path", path);
    	sendBroadcast(broadcast);
    	
    	if (inForeground) {
    		updateProgressNotification(total, current, "Video");
    	}
	}
	
	/**
	 * Decodes one JPEG into an ARGB_8888 bitmap; a nonzero resize is used as is for the decoder's
	 * sample size.
	 */
	private Bitmap loadScaledBitmap(String filename, Bitmap bmp, int resize) throws IOException
	{
		int resizeSize = 480;
		//a sample size of 0 means: pick one and scale the result to fit resizeSize
		boolean fitToSize = (resize == 0);

		BitmapFactory.Options options;

		String tag = MainActivity.class.getSimpleName();
    	Log.d(tag, "getBitMap() Path: " + filename);
    	File f = new File(filename);
    	
    	int scale = resize;
    	InputStream is;
		if (fitToSize)
		{
			//need to find what's the biggest sample size than image will fit in
			options = new BitmapFactory.Options();
	
			//get image dimensions without decoding
			options.inJustDecodeBounds = true;
			is = new FileInputStream(f);
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			
			if (options.outHeight > resizeSize ||
				options.outWidth > resizeSize)
			{
				// log is log2(largest side / 480), rounded to a power of two: 1920x1080 gives
				// log2(4) = 2 and scale 4, decoding to 480x270, while 1280x720 gives 1.415,
				// rounding to scale 2 and 640x360.
				double log = Math.log(resizeSize / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5);
				scale = (int) Math.pow(2,(int) Math.round(log));
			}
		}
			
		//decode as ARGB_8888 bitmap
		options = new BitmapFactory.Options();
		// When fitting an image already within 480, scale is still 0, which BitmapFactory treats
		// as 1, so the full size is decoded.
		options.inSampleSize = scale;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		is = new FileInputStream(f);
    	Bitmap resizedBitmap = BitmapFactory.decodeStream(is, null, options);
    	is.close();
    	
    	//now we check if we need to resize the bitmap
    	if (fitToSize)
    	{
    		// The ratio makes the longer side exactly 480 and can enlarge as well: 640x360 becomes
    		// 480x270, and 320x240 becomes 480x360.
    		float ratio = Math.min((float)resizeSize / resizedBitmap.getWidth(), (float)resizeSize / resizedBitmap.getHeight());
	    	int width = Math.round(ratio * resizedBitmap.getWidth());
			int height = Math.round(ratio * resizedBitmap.getHeight());
			resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap, width, height, false);
    	}
    	
    	return resizedBitmap;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
    	GIFLib.busy = false;
    	// activePath is reset to an empty string at the end of a job, so this only frees a lock
    	// left by a job that did not get that far.
    	if (!GIFLib.activePath.equals("")) {
    		GIFLib.removeLock(GIFLib.activePath);
    	}
	}

	void startForegroundNotification(String type) {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The builder is kept in a field so updateProgressNotification can change progress and
		// text and rebuild the same notification.
		notificationBuilder = new NotificationCompat.Builder(GIFService.this);
		notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
		notificationBuilder.setContentTitle("High-Speed Camera");
		notificationBuilder.setTicker("Creating "+type+"...");
		notificationBuilder.setContentText("Creating "+type+"...");
		notificationBuilder.setWhen(0L);

		Intent notificationIntent = new Intent(this, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
		notificationIntent, 0);
		notificationBuilder.setContentIntent(pendingIntent);

		notification = notificationBuilder.build();

		// providing foreground priority to the service
		startForeground(notificationId, notification);

		inForeground = true;

	}

	void updateProgressNotification(int maxValue, int val, String type) {
		if (inForeground) {
			notificationBuilder.setProgress(maxValue, val, false);
			// The completion text is set once val reaches maxValue; earlier updates keep the
			// Creating text set in startForegroundNotification.
			if (val >= maxValue) {
				notificationBuilder.setContentText(type+" complete.");
			}
			notificationManager.notify(notificationId, notificationBuilder.build());
		}
	}

}
