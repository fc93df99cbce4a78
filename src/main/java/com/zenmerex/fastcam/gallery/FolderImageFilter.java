/*
 * Uses JpegFilter's selection unchanged, taking the folder grid's GalleryFoldersActivity as its
 * argument.
 */
package com.zenmerex.fastcam.gallery;

/**
 * A sequence's images: the folder grid counts the .jpg files of a folder and shows the first,
 * by the same rule as the preview's JpegFilter.
 */
class FolderImageFilter extends JpegFilter
{
    FolderImageFilter(GalleryFoldersActivity activity)
    {
        super(activity);
    }
}
