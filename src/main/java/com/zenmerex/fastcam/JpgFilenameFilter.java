/*
 * Accepts only names ending in lowercase ".jpg"; names ending in ".JPG" or ".jpeg" are rejected.
 */
package com.zenmerex.fastcam;

import java.io.File;
import java.io.FilenameFilter;

class JpgFilenameFilter implements FilenameFilter {
	
	final GIFService service;
	JpgFilenameFilter(GIFService service){
		this.service = service;
	}
	
	@Override
	public boolean accept(File dir, String filename){
		return filename.endsWith(".jpg");
	}
}
