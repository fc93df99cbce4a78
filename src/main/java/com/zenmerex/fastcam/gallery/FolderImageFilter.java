package com.zenmerex.fastcam.gallery;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A sequence's images: the folder grid counts the .jpg files of a folder and shows the first.
 */
class FolderImageFilter implements FilenameFilter
{
    final GalleryFoldersActivity activity;

    FolderImageFilter(GalleryFoldersActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean accept(File dir, String filename)
    {
        // Case-sensitive, like the other jpg filters, so ".JPG" is skipped.
        return filename.endsWith(".jpg");
    }
}
