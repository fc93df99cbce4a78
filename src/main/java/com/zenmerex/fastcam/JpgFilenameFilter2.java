package com.zenmerex.fastcam;

import java.io.File;
import java.io.FilenameFilter;

class JpgFilenameFilter2 implements FilenameFilter {
		
	final ImageBrowser owner;
	
	JpgFilenameFilter2(ImageBrowser owner) {
		this.owner = owner;
	}

	@Override
	public boolean accept(File dir, String name) {
	    // Case-sensitive, so names ending in ".JPG" or ".jpeg" are skipped.
	    if (name.endsWith(".jpg"))
            return true;
        else
            return false;
	}
}
