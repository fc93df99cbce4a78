/*
 * FilenameFilter for directory listings that accepts only names ending in ".mp4"; the match is
 * case-sensitive, so "CLIP.MP4" is rejected.
 */
package com.zenmerex.fastcam;

import java.io.File;
import java.io.FilenameFilter;

final class Mp4FileFilter implements FilenameFilter {
    final GIFActivity activity;

    Mp4FileFilter(final GIFActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".mp4");
    }
}
