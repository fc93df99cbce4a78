/*
 * Keeps thumbnails keyed by a file path at two levels: an LruCache weighed in kilobytes that sets
 * and clears each drawable's caching mark, and a folder under the app cache directory holding
 * JPEGs named by a hash of the path and its file's date. Until setMemCacheSizePercent is called
 * only the disk level works. Worker threads fill both levels, flush trims the folder by file date,
 * and close flushes, stops all disk use and empties memory.
 */
package com.zenmerex.fastcam.bitmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Thumbnail cache in two levels: a memory cache of RefCountedBitmapDrawables, which it marks as
 * cached while it holds them, and a folder of JPEG files in the app's cache folder that keeps
 * thumbnails between visits.
 */
public class ImageCache {

    private static final String TAG = "ImageCache";

    /**
     * The disk folder is trimmed back to this size on flush, least recently used files first.
     */
    private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * Null until setMemCacheSizePercent runs; every memory method checks it first.
     */
    private LruCache<String, RefCountedBitmapDrawable> memoryCache;
    /**
     * Set to null by close, after which getDiskFile returns null and all disk reads and writes are
     * skipped.
     */
    private File diskCacheDir;

    public ImageCache(Context context, String uniqueName) {
        diskCacheDir = new File(context.getCacheDir(), uniqueName);
    }

    /**
     * Sizes the memory cache as this share of the app's maximum memory (0.25f is a quarter).
     */
    public void setMemCacheSizePercent(float percent) {
        // Worked number: with a maxMemory of 64 MB (67108864 bytes) and percent 0.25f this gives
        // 16777216 / 1024 = 16384 KB, the same unit that sizeOf returns.
        int maxKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        memoryCache = new ThumbnailLruCache(maxKb);
    }

    public RefCountedBitmapDrawable getBitmapFromMemCache(String key) {
        if (memoryCache == null) {
            return null;
        }
        return memoryCache.get(key);
    }

    /**
     * Keeps the drawable in memory and, unless the disk folder already has it, writes it there.
     * Runs on a worker thread.
     */
    public void addBitmapToCache(String key, RefCountedBitmapDrawable value) {
        if (memoryCache != null) {
            // Marked before it goes in, so an eviction during put cannot bring the count below zero.
            value.setCaching(true);
            memoryCache.put(key, value);
        }
        // A file already there for this path and date is kept as it is, so each thumbnail is
        // written at most once.
        File file = getDiskFile(key);
        if (file != null && !file.exists()) {
            file.getParentFile().mkdirs();
            // If opening or closing the stream fails, the file is deleted so a partial file is not
            // later read as a thumbnail.
            try {
                FileOutputStream out = new FileOutputStream(file);
                value.getBitmap().compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "addBitmapToCache - " + e);
                file.delete();
            }
        }
    }

    /**
     * Reads a thumbnail kept by an earlier visit, or null. Runs on a worker thread.
     */
    public Bitmap getBitmapFromDiskCache(String key) {
        File file = getDiskFile(key);
        if (file == null || !file.exists()) {
            return null;
        }
        // The file date is the use date that flush trims by.
        file.setLastModified(System.currentTimeMillis());
        try {
            // Decoded with default options, so no sampling is applied to the stored thumbnail; a
            // file that does not decode gives null.
            return ImageWorker.decode(file.getPath(), new BitmapFactory.Options());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Trims the disk folder to its size, dropping the least recently used thumbnails first.
     */
    public void flush() {
        if (diskCacheDir == null) {
            return;
        }
        File[] files = diskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        // Oldest first, so the loop below deletes from the front until the total fits.
        Arrays.sort(files, new LastModifiedComparator());
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        // Worked number: files of 3, 4 and 5 MB (12 MB, oldest first) lose only the 3 MB one,
        // leaving 9 MB, which is under the 10 MB limit.
        for (int i = 0; i < files.length && total > DISK_CACHE_SIZE; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    /**
     * Flushes the disk folder and stops using it, and empties the memory cache, which releases
     * its mark on every drawable it held.
     */
    public void close() {
        flush();
        diskCacheDir = null;
        if (memoryCache != null) {
            // evictAll calls entryRemoved for each entry, which clears its caching mark.
            memoryCache.evictAll();
        }
    }

    /**
     * The file name hashes the path with its file's date, so a file written again under the same
     * name gets a new thumbnail.
     */
    private File getDiskFile(String key) {
        File dir = diskCacheDir;
        if (dir == null) {
            return null;
        }
        // File.lastModified returns 0 for a missing file, so a deleted source hashes the path
        // followed by _0.
        String name = key + "_" + new File(key).lastModified();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The digest is read as a positive number and written in hex; leading zero digits are
            // not written, so names can be shorter than 32 characters.
            name = new BigInteger(1, digest.digest(name.getBytes())).toString(16);
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the String hash, which can be negative, becomes the name.
            name = String.valueOf(name.hashCode());
        }
        return new File(dir, name);
    }

    /**
     * Sized in kilobytes; an entry leaving the cache loses the cache's mark, which recycles its
     * bitmap if no view shows it.
     */
    private static class ThumbnailLruCache extends LruCache<String, RefCountedBitmapDrawable> {

        ThumbnailLruCache(int maxKb) {
            super(maxKb);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, RefCountedBitmapDrawable oldValue,
                RefCountedBitmapDrawable newValue) {
            // LruCache calls this for evictions, for a put that replaces a key and for evictAll
            // alike, so the removed drawable always loses one caching mark.
            oldValue.setCaching(false);
        }

        @Override
        protected int sizeOf(String key, RefCountedBitmapDrawable value) {
            // A bitmap under 1024 bytes would weigh 0 KB; counting it as 1 keeps every entry
            // within the maxKb total.
            int kb = value.getBitmap().getByteCount() / 1024;
            return kb == 0 ? 1 : kb;
        }
    }

    /**
     * Oldest file first.
     */
    private static class LastModifiedComparator implements Comparator<File> {

        @Override
        public int compare(File first, File second) {
            return Long.compare(first.lastModified(), second.lastModified());
        }
    }
}
