/*
 * Lets the image browser list only entries whose name ends in ".jpg"; the folder argument is not
 * consulted, so a subfolder named that way passes too.
 */
package com.zenmerex.fastcam;

import java.io.File;
import java.io.FilenameFilter;

class BrowserJpgFilenameFilter implements FilenameFilter {
		
	final ImageBrowser owner;
	
	BrowserJpgFilenameFilter(ImageBrowser owner) {
		this.owner = owner;
	}

	@Override
	public boolean accept(File dir, String name) {
	    // Case-sensitive, so names ending in ".JPG" or ".jpeg" are skipped.
	    return name.endsWith(".jpg");
	}
}
