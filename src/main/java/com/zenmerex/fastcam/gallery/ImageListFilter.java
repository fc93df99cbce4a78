/*
 * Accepts file names ending in .jpg, .gif or .mp4, with case mattering, so a name ending in .JPG
 * is left out; the directory argument is not looked at.
 */
package com.zenmerex.fastcam.gallery;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A sequence's tiles: its .jpg images plus the .gif and .mp4 files the creator writes into the
 * folder.
 */
class ImageListFilter implements FilenameFilter
{
    final GalleryImagesActivity activity;

    ImageListFilter(GalleryImagesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean accept(File dir, String filename)
    {
        return filename.endsWith(".jpg") || filename.endsWith(".gif") || filename.endsWith(".mp4");
    }
}
