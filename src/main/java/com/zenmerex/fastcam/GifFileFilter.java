/*
 * FilenameFilter for directory listings that accepts only names ending in ".gif". The check is
 * case-sensitive, so "A.GIF" is rejected; the directory argument plays no part.
 */
package com.zenmerex.fastcam;

import java.io.File;
import java.io.FilenameFilter;

final class GifFileFilter implements FilenameFilter {
    final GIFActivity activity;

    GifFileFilter(final GIFActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean accept(final File dir, final String name) {
        return name.endsWith(".gif");
    }

}
