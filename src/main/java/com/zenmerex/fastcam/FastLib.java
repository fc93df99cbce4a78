/*
 * Holds captured frames in a static deque shared by the capturing side and the storing side, and
 * every access to the deque and to the frame numbering happens under the deque's lock. capture
 * converts NV21 to ARGB, rotates and compresses to JPEG outside the lock, then appends under it
 * with the next number. store peeks at the oldest frame, writes it outside the lock and removes it
 * only after the write succeeded. location must be set before store is called, and serviceStore
 * and the two public flags are volatile so that other threads see their changes.
 */
package com.zenmerex.fastcam;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Locale;

/**
 * Frame store between the camera and the disk. capture keeps each preview frame as a JPEG in
 * memory, and store writes the oldest one to <location>/<sequenceId>/. A ".captureLock" file
 * marks a sequence folder that is still being captured or stored.
 */
public class FastLib {

    /**
     * Set while SaveService drains the store.
     */
    public static volatile boolean SERVICE_RUNNING = false;
    /**
     * Set when the service ended with frames still held.
     */
    public static volatile boolean UNPROCESSED_BROADCAST = false;

    private static final String CAPTURE_LOCK = ".captureLock";
    private static final int JPEG_QUALITY = 90;

    /**
     * Held frames, oldest first.
     */
    private static final ArrayDeque<Frame> frames = new ArrayDeque<Frame>();
    private static String location = "";
    private static volatile boolean serviceStore = true;
    /**
     * Number for the next captured frame; it goes back to 1 only when a capture passes firstFrame
     * 1, and otherwise keeps counting across sequences.
     */
    private static int nextNumber = 1;

    /**
     * One held JPEG and where it goes.
     */
    private static class Frame {
        final long sequenceId;
        final int number;
        final byte[] jpeg;

        Frame(long sequenceId, int number, byte[] jpeg) {
            this.sequenceId = sequenceId;
            this.number = number;
            this.jpeg = jpeg;
        }
    }

    /**
     * Folder that holds the sequence folders.
     */
    public static void location(String path) {
        location = path;
    }

    /**
     * Keeps one NV21 frame as a JPEG, turned upright for rotation (a Surface.ROTATION_* value;
     * ROTATION_90 keeps the frame as it comes). firstFrame 1 starts the numbering of the sequence.
     * Returns the frames added: 1, or 0 when the heap can take no more.
     */
    public static int capture(byte[] data, int width, int height, long sequenceId, int rotation, int firstFrame) {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free, so this is what the VM may still take. Example: a 640x480
        // frame needs 1228800 bytes of ARGB ints, and with a 64 MB maximum a capture goes ahead
        // only while more than 8 MB plus that remains.
        long free = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        // the conversion needs an ARGB int per pixel, and an eighth of the heap stays for the app
        if (free - (long) width * height * 4 < runtime.maxMemory() / 8) return 0;

        // The slow conversion runs before the lock is taken, so store and getShots are not held up
        // by it.
        byte[] jpeg = toJpeg(data, width, height, rotation);
        synchronized (frames) {
            // The reset, the increment and the append share one lock, so numbers follow the
            // deque's order.
            if (firstFrame == 1) nextNumber = 1;
            frames.addLast(new Frame(sequenceId, nextNumber++, jpeg));
        }
        return 1;
    }

    /**
     * NV21 is a full Y plane followed by interleaved V,U bytes at half resolution in both
     * directions, so nv21 must hold at least width*height*3/2 bytes.
     */
    private static byte[] toJpeg(byte[] nv21, int width, int height, int rotation) {
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int row = 0; row < height; row++) {
            // one V,U pair serves two pixels of two rows
            int uvRow = frameSize + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                // Video-range luma starts at 16, so values below it clamp to 0.
                int y = (nv21[row * width + col] & 0xff) - 16;
                if (y < 0) y = 0;
                // col & ~1 rounds down to the even column where V sits, with U in the next byte;
                // for example, col 5 reads bytes 4 and 5 of the chroma row.
                int v = (nv21[uvRow + (col & ~1)] & 0xff) - 128;
                int u = (nv21[uvRow + (col & ~1) + 1] & 0xff) - 128;
                // BT.601 coefficients times 1024
                int luma = 1192 * y;
                // Example: Y 235 with both chroma bytes at 128 gives 1192*219 = 261048, and
                // shifting right by 10 yields 254 for all three channels.
                int r = clamp((luma + 1634 * v) >> 10);
                int g = clamp((luma - 833 * v - 400 * u) >> 10);
                int b = clamp((luma + 2066 * u) >> 10);
                argb[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        // quarter turns clockwise: ROTATION_0 90, ROTATION_90 none, ROTATION_180 270, ROTATION_270 180
        int degrees = ((Surface.ROTATION_90 - rotation + 4) % 4) * 90;
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // A 90 or 270 degree turn swaps width and height in the result; the source is recycled
            // right away to free its pixels.
            Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
            bitmap.recycle();
            bitmap = turned;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    /**
     * Frames held and not yet stored.
     */
    public static int getShots() {
        synchronized (frames) {
            return frames.size();
        }
    }

    /**
     * Writes the oldest held frame as <location>/<sequenceId>/<number>.jpg. caller: who asks
     * (SaveService passes 2); one call stores one frame whoever asks, so it only marks the log.
     * Replies '1' + path when it was the last held frame of its sequence, '2' + path otherwise;
     * "-" when nothing can be stored (none held, or service store disabled); '0' + code when
     * writing fails ('1' no folder, '2' write error), and the frame stays held.
     */
    public static String store(int caller) {
        Frame frame;
        synchronized (frames) {
            // The enabled check and the peek share the lock; the frame stays in the deque while it
            // is written, so getShots still counts it.
            if (!serviceStore || frames.isEmpty()) return "-";
            frame = frames.peekFirst();
        }
        File folder = new File(location, String.valueOf(frame.sequenceId));
        // mkdirs also creates missing parent folders; when it fails, "01" is returned and the
        // frame stays held.
        if (!folder.isDirectory() && !folder.mkdirs()) return "01";
        // Five digits with leading zeros, so frame 7 becomes 00007.jpg and names sort in capture
        // order.
        File file = new File(folder, String.format(Locale.US, "%05d.jpg", frame.number));
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(frame.jpeg);
            } finally {
                // Closing in finally closes the stream even when the write throws.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "02";
        }
        boolean last = true;
        synchronized (frames) {
            // Removal waits until the write has succeeded, and the scan then reports whether
            // another held frame shares the sequence. Example: with frames of sequences A, A and B
            // held, storing the first A replies '2' and storing the second replies '1'.
            frames.remove(frame);
            for (Frame held : frames) {
                if (held.sequenceId == frame.sequenceId) {
                    last = false;
                    break;
                }
            }
        }
        Log.d("FastLib", "store(" + caller + ") " + file.getAbsolutePath());
        return (last ? "1" : "2") + file.getAbsolutePath();
    }

    /**
     * Drops every held frame.
     */
    public static void purge() {
        synchronized (frames) {
            frames.clear();
        }
    }

    /**
     * Drops the oldest held frame.
     */
    public static void purgeOne() {
        synchronized (frames) {
            // Does nothing when no frame is held.
            frames.pollFirst();
        }
    }

    public static void enableServiceStore() {
        serviceStore = true;
    }

    /**
     * Makes store reply "-" until enabled again, so a running service ends with frames left.
     */
    public static void disableServiceStore() {
        serviceStore = false;
    }

    /**
     * 1 when the device runs the arm64-v8a ABI, where NEON is always present; 0 otherwise.
     */
    public static int gotNEON() {
        // Build.SUPPORTED_ABIS needs API 21 or later.
        for (String abi : Build.SUPPORTED_ABIS) {
            if ("arm64-v8a".equals(abi)) return 1;
        }
        return 0;
    }

    public static void setCaptureLock(File folder) throws IOException {
        // A lock file that already exists is left as it is.
        new File(folder, CAPTURE_LOCK).createNewFile();
    }

    public static boolean isCaptureLock(String folder) {
        return isCaptureLock(new File(folder));
    }

    public static boolean isCaptureLock(File folder) {
        // Only the file's presence counts; it is created empty.
        return new File(folder, CAPTURE_LOCK).exists();
    }

    public static void removeCaptureLock(String folder) {
        removeCaptureLock(new File(folder));
    }

    public static void removeCaptureLock(File folder) {
        // Deleting a lock that is absent changes nothing.
        new File(folder, CAPTURE_LOCK).delete();
    }
}
