/*
 * Steps through the files accepted by jpgFilter in one directory as a slideshow, decoding each on
 * a background task and handing it to a PreviewView. The constructor lists and sorts the files and
 * derives one downsampling factor from the first file. play, seekTo and scheduleLoad start a
 * PreviewLoadTask, which reads index, mode, delayMillis and the navigating and halted flags from
 * this object. Each finished task advances or retreats index and schedules the next one, so
 * playback runs as a chain of tasks until pause or halt breaks the conditions the task checks.
 */
package com.zenmerex.fastcam;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;

import com.zenmerex.fastcam.gallery.PreviewView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class ImageBrowser {
	
	public static int MODE_FORWARD = 1;
	public static int MODE_BACKWARD = 2;
	public static int MODE_JUMP = 3;

	private int defaultLimit = 150;
	
	PreviewView previewView;
	
	Context context;
	
	private ArrayList<File> files;
	
	private int imageWidth;
	private int imageHeight;

	/**
	 * Computed once from the first sorted file and used as BitmapFactory inSampleSize for every
	 * file decoded afterwards.
	 */
	private int sampleSize = 0;

	boolean navigating = false;
	
	int delayMillis = 0;
	private int step = 1;
	int mode = MODE_FORWARD;
	private int index = 0;
	/**
	 * Inclusive playback bounds; the setters clamp them to valid list indices, and advance and
	 * retreat wrap between them.
	 */
	private int rangeStart = 0;
	private int rangeEnd = 0;

	boolean dirty = false;
	
	boolean fitToScreen = false;

	boolean halted = false;
	
	String directory = "";
	
	FilenameFilter jpgFilter = new BrowserJpgFilenameFilter(this);

	PreviewLoadTask previewTask;
	
	public ImageBrowser(Context cxt, PreviewView view, String dir){
		
		context = cxt;
				
		previewView = view;
		
		directory = dir;
		
		loadFiles();
		
		initSampleSize();
	}

	private void loadFiles(){
		File f = new File(directory);
		if (!f.exists() || !f.isDirectory()){
			// Checked Exceptions escape undeclared, so construction fails for a missing directory,
			// a null listing or no matching files.
			throw sneakyThrow(new Exception("NOT DIR"));
		}
		
		File[] jpgFiles = f.listFiles(jpgFilter);
		if (jpgFiles == null){
			throw sneakyThrow(new Exception("FILES NULL"));
		}
		files = new ArrayList<File>(Arrays.asList(jpgFiles));
		if (files.size() < 1){
			throw sneakyThrow(new Exception("NO FILES"));
		}
		
		sortFiles();
		// The playback range starts out covering the whole list.
		setRangeEnd(files.size() - 1);
	}
	
	public void setMode(int m){
		mode = m;
	}
	
	public boolean isNavigating(){
		return navigating;
	}
	
	public void sortFiles() {
        Collections.sort(files, new BrowserFileNameComparator(this));
    }
	
	public int getCount(){
		return files.size();
	}
	
	public void setRangeStart(int i){
		if (i < 0)
			i = 0;
		else if (i > files.size() - 1)
			i = files.size() - 1;
		
		rangeStart = i;
	}
	
	public void setRangeEnd(int i){
		if (i < 0)
			i = 0;
		else if (i > files.size() - 1)
			i = files.size() - 1;
		
		rangeEnd = i;
	}
	
	public void setDelay(int millis){
		delayMillis = millis;
	}
	
	/**
	 * Forward playback restarts at rangeStart and backward at rangeEnd, while MODE_JUMP keeps the
	 * current index; the first task shows that frame unmoved, and index only steps when the task
	 * completes.
	 */
	public void play(int md){
		mode = md;
		navigating = true;
		if (mode == MODE_FORWARD)
			index = rangeStart;
		else if (mode == MODE_BACKWARD)
			index = rangeEnd;
		scheduleLoad();
	}
	
	public void pause(){
		navigating = false;
	}
	
	public void halt(){
		halted = true;
	}
	
	/**
	 * Clamps to the whole list, not the playback range, and clears navigating, so the task shows
	 * this single frame and does not reschedule.
	 */
	public void seekTo(int i){
		index = i;
		if (index > files.size() - 1)
			index = files.size() - 1;
		else if (index < 0)
			index = 0;
		mode = MODE_JUMP;
		navigating = false;
		scheduleLoad();
	}
	
	final Bitmap loadCurrent(){
		Bitmap bm = null;
		
		try {
			bm = decodeFile(files.get(index));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bm;
	}

	/**
	 * Clamps to 1..(rangeEnd - rangeStart): for a range of 10..20 a step of 15 becomes 10, and a
	 * one-frame range gives 1.
	 */
	public void setStep(int i) {
		if (i >= rangeEnd - rangeStart)
			i = rangeEnd - rangeStart;
		if (i < 1)
			i = 1;
		step = i;
	}

	public int getDelay() {
		return delayMillis;
	}

	Bitmap loadNext(boolean iterate) {
		
		int i = index;
		
		if (iterate){
			advance();
			i = index;
		}
		else{
			i = index;
			// The non-iterating path reads index without moving it; an index past the end falls
			// back to file 0 for this decode only.
			if (index > files.size() - 1)
				i = 0;
		}
				
		Bitmap bm = null;
		
		try {
			bm = decodeFile(files.get(i));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bm;
	}
	
	/**
	 * Wraps to rangeStart rather than by modulo: with range 0..9 and step 4, index 8 becomes 12
	 * and then 0.
	 */
	final void advance(){
		index += step;
		if (index > rangeEnd)
			index = rangeStart;
	}

	Bitmap loadPrevious(boolean iterate) {

		int i = index;
		
		if (iterate){
			retreat();
			i = index;
		}
		else {
			i = index;
			if (index < 0)
				i = files.size() - 1;
		}
		
		Bitmap bm = null;

		try {
			bm = decodeFile(files.get(i));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bm;
	}
	
	/**
	 * Mirror of advance: going below rangeStart jumps to rangeEnd.
	 */
	final void retreat() {
		index -= step;
		if (index < rangeStart)
			index = rangeEnd;
	}
					
	private void initSampleSize(){
		Display  display = ((Activity)context).getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		// The target is three quarters of the display width in pixels.
		int targetSize = (int) ((double)screenWidth * 0.75);
		
		try {
			sampleSize = computeSampleSize(files.get(0),targetSize);
		} catch (IOException e) {
			e.printStackTrace();
			// Falls back to no downsampling when the first file cannot be read.
			sampleSize = 1;
		}
	}
	
	public int getImageWidth(){
		return imageWidth;
	}
	
	public int getImageHeight(){
		return imageHeight;
	}
	
	private int computeSampleSize(File f, int size) throws IOException { 
        BitmapFactory.Options o1 = new BitmapFactory.Options(); 
        // A bounds-only decode reads the dimensions without allocating pixels; they are also kept
        // as imageWidth and imageHeight.
        o1.inJustDecodeBounds = true; 
        FileInputStream fis = new FileInputStream(f);  
        BitmapFactory.decodeStream(fis, null, o1);  
        fis.close(); 
        
        imageWidth = o1.outWidth;
        imageHeight = o1.outHeight;

        int scale=1; 
        if(o1.outHeight > size || o1.outWidth > size){ 
            // Rounds log base 2 of the shrink ratio to a power of two: a size of 768 and a
            // 3072-pixel longest side give a ratio of 0.25, a log of 2 and a scale of 4.
            scale=(int)Math.pow(2, (int) Math.round(Math.log(size / 
               (double) Math.max(o1.outHeight, o1.outWidth)) / Math.log(0.5)));  
        } 
 
		return scale;
	}
	
	private Bitmap decodeFile(File f) throws IOException{
        
        //Decode with inSampleSize 
        BitmapFactory.Options o2 = new BitmapFactory.Options(); 
        o2.inSampleSize=sampleSize; 
        FileInputStream fis2 = new FileInputStream(f);  
        Bitmap b = BitmapFactory.decodeStream(fis2, null, o2);
        fis2.close(); 
        
        return b;
	}
		
	/**
	 * Starts a task only when none exists or the last one has finished; a call made while a task
	 * is running is ignored, so this method keeps at most one load in flight.
	 */
	public void scheduleLoad() {
		if (previewTask != null){
			if (previewTask.isFinished()){
				previewTask = new PreviewLoadTask(this);
				previewTask.execute();
			}
		}
		else{
			previewTask = new PreviewLoadTask(this);
			previewTask.execute();
		}
	}

	// Throws the given exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at the call site, so no throws clause is needed; the
		// RuntimeException return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
