/*
 * Loads thumbnails for file paths into ImageViews. A hit in the memory cache is set at once;
 * otherwise an AsyncDrawable showing the loading bitmap is set and a LoadTask on the thread pool
 * tries the disk cache, then a sampled decode of the file, stores the result in both cache levels
 * and sets it on the UI thread if the view still shows that task's AsyncDrawable. setPauseWork
 * holds tasks on a shared lock, setExitTasksEarly makes them skip their work, and flushCache and
 * closeCache run the cache's flush and close in order on the serial executor.
 */
package com.zenmerex.fastcam.bitmaps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Loads thumbnails of about thumbnailSize for file paths into ImageViews off the UI thread, through
 * an ImageCache. The loading image shows meanwhile and carries the task, so a recycled cell drops
 * the older cell's load and never gets its image.
 */
public class ImageWorker {

    private final Resources resources;
    private final int thumbnailSize;
    private Bitmap loadingBitmap;
    private ImageCache imageCache;

    private boolean exitTasksEarly = false;
    private boolean pauseWork = false;
    /**
     * Guards pauseWork; tasks wait on it and setPauseWork(false) wakes them all.
     */
    private final Object pauseWorkLock = new Object();

    public ImageWorker(Context context, int thumbnailSize) {
        this.resources = context.getResources();
        this.thumbnailSize = thumbnailSize;
    }

    public void setLoadingImage(int resId) {
        // Decoded once and shared by every AsyncDrawable; null until this is called.
        loadingBitmap = BitmapFactory.decodeResource(resources, resId);
    }

    public void addImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    /**
     * A thumbnail in the memory cache shows at once; otherwise a task loads it from the disk
     * cache or the file.
     */
    public void loadImage(String path, ImageView imageView) {
        // Read once into a local so the check and the use see the same cache.
        ImageCache cache = imageCache;
        RefCountedBitmapDrawable value = null;
        if (cache != null) {
            value = cache.getBitmapFromMemCache(path);
        }
        if (value != null) {
            imageView.setImageDrawable(value);
        } else if (cancelPotentialWork(path, imageView)) {
            LoadTask task = new LoadTask(path, imageView);
            // The AsyncDrawable goes into the view before the task starts, so the task's
            // getAttachedImageView already finds it.
            imageView.setImageDrawable(new AsyncDrawable(resources, loadingBitmap, task));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * While paused (the grid flings), tasks wait before loading.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (pauseWorkLock) {
            this.pauseWork = pauseWork;
            if (!pauseWork) {
                // Only un-pausing notifies; a task already past the wait loop is not held back by
                // a later pause.
                pauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * While set, tasks that have not loaded yet skip their work and nothing is shown.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
    }

    public void flushCache() {
        if (imageCache != null) {
            AsyncTask.SERIAL_EXECUTOR.execute(new CacheRunnable(imageCache, false));
        }
    }

    /**
     * The worker loads without its cache afterwards.
     */
    public void closeCache() {
        if (imageCache != null) {
            AsyncTask.SERIAL_EXECUTOR.execute(new CacheRunnable(imageCache, true));
            // Cleared at once while the close is still queued; a task that already read the cache
            // into its local keeps using it.
            imageCache = null;
        }
    }

    /**
     * Cancels the view's load of another path. Returns false when the same path is already being
     * loaded for it.
     */
    private static boolean cancelPotentialWork(String path, ImageView imageView) {
        LoadTask task = getLoadTask(imageView);
        if (task != null) {
            if (path.equals(task.path)) {
                return false;
            }
            // cancel(true) also interrupts the task's thread, which breaks a wait in the pause
            // loop.
            task.cancel(true);
        }
        return true;
    }

    private static LoadTask getLoadTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                // The reference is weak, so this is null once the task has been collected, and the
                // view then counts as idle.
                return ((AsyncDrawable) drawable).taskReference.get();
            }
        }
        return null;
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps both sides at least size.
     */
    private static Bitmap decodeSampledBitmap(String path, int size) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        int sampleSize = 1;
        // Worked number: for a 4000x3000 file and size 500, sampleSize goes from 1 to 2
        // (2000x1500), then to 4 (1000x750), and stops because 3000 / 8 = 375 is under 500; the
        // bitmap decodes at about 1000x750.
        while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return decode(path, options);
    }

    /**
     * Decodes from a stream, as PreviewActivity does. Null when the file is no image.
     */
    static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        FileInputStream in = new FileInputStream(path);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    /**
     * The loading image, holding the task that loads the view's thumbnail.
     */
    private static class AsyncDrawable extends BitmapDrawable {

        final WeakReference<LoadTask> taskReference;

        AsyncDrawable(Resources res, Bitmap bitmap, LoadTask task) {
            super(res, bitmap);
            taskReference = new WeakReference<LoadTask>(task);
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, RefCountedBitmapDrawable> {

        final String path;
        private final WeakReference<ImageView> imageViewReference;

        LoadTask(String path, ImageView imageView) {
            this.path = path;
            this.imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected RefCountedBitmapDrawable doInBackground(Void... params) {
            synchronized (pauseWorkLock) {
                // Both pauseWork and the cancel flag are checked after every wake-up, since
                // notifyAll wakes every waiter and a cancel interrupts the wait.
                while (pauseWork && !isCancelled()) {
                    try {
                        pauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        // cancelled: the loop ends on isCancelled
                    }
                }
            }
            ImageCache cache = imageCache;
            Bitmap bitmap = null;
            // Each stage checks that the task is not cancelled, that the view still shows this
            // task's loading image and that tasks are not exiting early, so a recycled cell's task
            // stops before any disk work.
            if (cache != null && !isCancelled() && getAttachedImageView() != null && !exitTasksEarly) {
                bitmap = cache.getBitmapFromDiskCache(path);
            }
            if (bitmap == null && !isCancelled() && getAttachedImageView() != null && !exitTasksEarly) {
                try {
                    bitmap = decodeSampledBitmap(path, thumbnailSize);
                } catch (IOException e) {
                    // gone or unreadable: the loading image stays
                    e.printStackTrace();
                }
            }
            RefCountedBitmapDrawable drawable = null;
            if (bitmap != null) {
                // Wrapped and cached even if the view was given another path meanwhile, so a later
                // request for this path finds it in memory.
                drawable = new RefCountedBitmapDrawable(resources, bitmap);
                if (cache != null) {
                    cache.addBitmapToCache(path, drawable);
                }
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(RefCountedBitmapDrawable drawable) {
            ImageView imageView = getAttachedImageView();
            // Checked again on the UI thread, because the view may have been given another path
            // while the task ran; AsyncTask does not call onPostExecute for a cancelled task.
            if (drawable != null && imageView != null && !exitTasksEarly) {
                imageView.setImageDrawable(drawable);
            }
        }

        /**
         * The view, while it still shows this task's loading image; null once it was given to
         * another path.
         */
        private ImageView getAttachedImageView() {
            ImageView imageView = imageViewReference.get();
            // Compared by identity: once the view shows a finished thumbnail, another task's
            // AsyncDrawable or nothing, getLoadTask returns something else and this task is
            // detached.
            if (this == getLoadTask(imageView)) {
                return imageView;
            }
            return null;
        }
    }

    /**
     * Flushes or closes the cache on a worker thread, in the order asked.
     */
    private static class CacheRunnable implements Runnable {

        private final ImageCache cache;
        private final boolean close;

        CacheRunnable(ImageCache cache, boolean close) {
            this.cache = cache;
            this.close = close;
        }

        @Override
        public void run() {
            // Both kinds go to SERIAL_EXECUTOR, so a flush asked for before a close finishes
            // first, and the disk work stays off the calling thread.
            if (close) {
                cache.close();
            } else {
                cache.flush();
            }
        }
    }
}
