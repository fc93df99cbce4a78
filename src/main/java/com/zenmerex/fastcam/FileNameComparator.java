/*
 * Orders files by plain, case-sensitive String comparison of their bare names, so "img10.jpg"
 * sorts before "img2.jpg" because '1' comes before '2'.
 */
package com.zenmerex.fastcam;

import android.annotation.SuppressLint;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator<File>{
	
	final GIFService service;
	
	@Override
	public int compare(File first, File second) {
		return compareNames(first, second);
	}
	
	public FileNameComparator(GIFService service){
		this.service = service;
	}
	
    @SuppressLint("DefaultLocale")
	public int compareNames(File first, File second){
		return first.getName().compareTo(second.getName());
    }
	
}
