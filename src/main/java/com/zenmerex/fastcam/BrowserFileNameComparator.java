/*
 * Orders files for the image browser by a plain comparison of their names, with compare only
 * delegating to compareByName; two files with equal names in different folders compare as 0.
 */
package com.zenmerex.fastcam;

import android.annotation.SuppressLint;

import java.io.File;
import java.util.Comparator;

public class BrowserFileNameComparator implements Comparator<File>
{
	
	final ImageBrowser owner;
	
    public BrowserFileNameComparator(ImageBrowser owner){
    	this.owner = owner;
    }
    
    @SuppressLint("DefaultLocale") 
    public int compareByName(File file1, File file2){
    	
    	// Plain String.compareTo is case-sensitive and not numeric, so "img10.jpg" sorts before
    	// "img2.jpg".
    	return file1.getName().compareTo(file2.getName());
    }

	@Override
    public int compare(File file1, File file2) {
        return compareByName( file1, file2 );
    }
}
