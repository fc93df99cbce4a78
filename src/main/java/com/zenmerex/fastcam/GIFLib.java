package com.zenmerex.fastcam;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Static state shared across the app: the native encoder entry points, a busy flag, the active
 * path, and a ".gifLock" file per directory. The file's presence marks the directory as locked,
 * and its content is the conversion tag.
 */
public class GIFLib
{
	// Native converter functions
	public native static int Init(String path, int width,
		int height, int colors, int quality, int delay);
	public native static int AddFrame(Bitmap image);
	public native static void Close();
	
	// Whether GIF generation is enabled
	public static boolean enabled = true;
	
	static {
		// External native library
		System.loadLibrary("gif");
	}
	
	// GIF busy flag
	public static boolean busy = false;
	
	// Path to directory which is currently locked for conversion
	public static String activePath = "";
	
	// Lock functions
	public static boolean isLockedDir(String dir)
	{
		return (new File(dir+"/.gifLock")).exists();
	}
	
	public static boolean isLockedFile(File dir)
	{
		return (new File(dir, ".gifLock")).exists();
	}
	
	public static void writeLockTag(String dir, int tag)
	{
		// FileWriter truncates, so the file holds only the latest tag. An IOException is only
		// printed, and the caller is not told.
		File file = new File(dir+"/.gifLock");
		try {
			file.createNewFile();
			writeFile(file, tag+"");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// Generate conversion tag
	public static int newTag()
	{
		// Get current time in milliseconds and trim it to int (32 bits)
		String current = System.currentTimeMillis()+"";
		// MAX_VALUE has 10 digits, so the last 9 digits of the millis are kept, e.g. ...12345678901234
		// gives 678901234. The result is at most 999999999, so it always fits an int.
		int end = String.valueOf(Integer.MAX_VALUE).length() - 1;
		String cut  = current.substring(current.length() - end, current.length());
		int time = Integer.parseInt(cut);
		Log.d("GIF", "Created TAG: "+time);
		return time;
	}
	
	// Read conversion tag
	public static int readTag(String dir)
	{
		// Read from .gifLock file
		int tag = readFile(new File(dir+"/.gifLock"));
		Log.d("GIF", "Read TAG: "+tag);
		return tag;
	}
	
	// Removes directory lock
	public static void removeLock(String path)
	{
		(new File(path+"/.gifLock")).delete();
	}
	
	// File write
	private static void writeFile(File file, String text) throws IOException
    {       
		if (!file.exists())
		{
			file.createNewFile();
		}
		BufferedWriter bf = new BufferedWriter(new FileWriter(file));
		bf.write(text);
		bf.close();
    }
	
	// Read number from file
	private static int readFile(File file)
	{
		// Returns -1 when the file is missing, unreadable or not a number. Lines are joined
		// without separators.
		String text;
	    try
	    {
	    	StringBuilder sb = new StringBuilder();
	        BufferedReader br = new BufferedReader(new FileReader(file));
	        String line;
	        while ((line = br.readLine()) != null)
	        {
	            sb.append(line);
	        }
	        br.close();
	        text = sb.toString();
	    }
	    catch (FileNotFoundException e)
	    {
	    	e.printStackTrace();
	    	return -1;
	    }
	    catch (IOException e)
	    {
	        Log.e("login activity", "Can not read file: " + e.toString());
	        e.printStackTrace();
	        return -1;
	    }
	    int tag = -1;
	    try
	    {
	    	tag = Integer.parseInt(text);
	    }
	    catch (NumberFormatException e)
	    {
	    	e.printStackTrace();
	    	return -1;
	    }
	    return tag;
	}
}
