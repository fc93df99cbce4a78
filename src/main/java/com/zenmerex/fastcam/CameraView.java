/*
 * Drives burst capture from the camera preview into native storage through FastLib, then hands the
 * stored frames to SaveService. startCapture picks the frame rotation and opens a per-sequence
 * folder. It then either arms the preview callback buffer or, when a save is pending, only enters
 * saving mode. onPreviewFrame passes each delivered frame to FastLib.capture and re-arms the
 * buffer so another frame can arrive. Capture ends through stopCapture or a memory shortage, and
 * saving starts from stopCapture or from the first frame delivered after capture stops.
 * StatusReceiver feeds results back through setShots, setSaveState, armCapture and onStoreError.
 */
package com.zenmerex.fastcam;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;

public class CameraView extends CameraBase {
	
	/**
	 * Number of frames held for the current burst. Each successful capture raises it, setShots
	 * replaces it and a store error clears it.
	 */
	private int shotCount;
    private boolean capturing = false;
    /**
     * Set once a save has been started. While it is set, startCapture enters saving mode instead
     * of arming capture.
     */
    private boolean saveRequested = false;
    /**
     * True only after startCapture ran with a save pending. StatusReceiver reads it through
     * isSaving to decide whether to arm capture once saving ends.
     */
    private boolean saving = false;

    /**
     * 1 while the next captured frame is the first of its sequence. It is passed to
     * FastLib.capture and then cleared to 0.
     */
    private int firstFrame = 1;
    private long sequenceId = 0;

    /**
     * Sentinel meaning the limit has not been loaded yet; hasMemoryFor replaces it on first use.
     */
    double memoryLimit = -99999999;
    double heapMb = 0;

    /**
     * Set after a frame is captured, so that the first frame delivered once capturing stops starts
     * saving.
     */
    private boolean hasUnsavedFrames = false;
    /**
     * Rotation handed to FastLib.capture for every frame. It stays at ROTATION_90 until
     * startCapture computes one.
     */
    private int rotation = Surface.ROTATION_90;

    public CameraView(Context context, Camera camera, Camera.Parameters params) {
        super(context, camera, params);

        shotCount = 0;
    }

    /**
     * Pre-decrements, so the returned value is the new count: 5 gives 4.
     */
    public int getShotsDecremented() {
        return --shotCount;
    }

    public int getShots() {
        return this.shotCount;
    }

    public void setShots(int n) {
        this.shotCount = n;
    }

    /**
     * Marks a save as requested and starts SaveService with the START_SAVING action, but only
     * while FastLib.SERVICE_RUNNING is false.
     */
    public void startSaving() {
        saveRequested = true;

        if (!FastLib.SERVICE_RUNNING) {
            context.getApplicationContext().startService(new Intent("com.zenmerex.fastcam.START_SAVING").setClass(context, SaveService.class));
        }
    }

    public void setSaveState(boolean state) {
        saveRequested = state;
    }

    public void stopCapture() {
        Log.d("com.zenmerex.fastcam.CameraView", "stopCapture");

        capturing = false;
        saving = false;
        saveRequested = false;

        // While unsaved frames are pending, saving is left to onPreviewFrame, whose non-capturing
        // branch starts it on the next delivered frame.
        if (shotCount > 0 && !hasUnsavedFrames) {
            Log.d("com.zenmerex.fastcam.CameraView", "Running startSaving() from stopCapture()");

            this.startSaving();
        }
    }

    public void startCapture(long sequenceId, boolean frontCamera) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // computeRotation receives the orientation tracked by CameraBase, the display rotation and
        // whether the front camera is in use.
        rotation = computeRotation(deviceOrientation, display.getRotation(), frontCamera);

        Log.d("com.zenmerex.fastcam.CameraView", "Display getRotation: " + display.getRotation() + " Device orientation:" + deviceOrientation + " Set to: " + rotation);

        // Opens the folder for this sequence before arming, so the first capture is stored under
        // the new id.
        this.setSequence(sequenceId);

        // A pending save blocks a new burst: the view only enters saving mode and disables the
        // service store. StatusReceiver arms capture later, on ENDED_WITH_SHOTS.
        if (saveRequested) {
            Log.d("com.zenmerex.fastcam.CameraView", "Saving was true");

            saving = true;
            FastLib.disableServiceStore();
        } else {
            capturing = true;
            this.armCapture();
        }
    }

    public boolean isSaving() {
        return saving;
    }

    /**
     * With a buffered preview callback, the camera fills only buffers added this way, so each call
     * lets one more frame reach onPreviewFrame. Without a camera the call does nothing, and
     * capturing stays unchanged.
     */
    public void armCapture() {
        if (camera != null) {
            capturing = true;
            camera.addCallbackBuffer(callbackBuffer);
        }
    }

    /**
     * Creates the external-storage folder HighSpeedCamera/<id> and hands it to
     * FastLib.setCaptureLock. If either step throws, the method returns early and keeps the
     * previous sequenceId and firstFrame.
     */
    private void setSequence(long newSequenceId) {
        File folder = null;
        try {
            folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "HighSpeedCamera" + "/"+newSequenceId);
            if (!folder.exists()) { folder.mkdirs(); }

            FastLib.setCaptureLock(folder);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        sequenceId = newSequenceId;
        // Flags the next captured frame as the start of this sequence.
        firstFrame = 1;
    }

    public void setCapturing(boolean state) {
        this.capturing = state;
    }

    /**
     * Handles a failed store reported by StatusReceiver. It clears the save request and the count,
     * resets the label and progress bar, and calls FastLib.purge. It then reports the error code,
     * the NEON check result (-1 if the check throws) and the device model.
     */
    public void onStoreError(String code) {
        // A missing code is reported as "0".
        if (code == null) {
            code = "0";
        }

        this.saveRequested = false;
        this.shotCount = 0;
        activity.shotsLabel.setText(shotCount + "");
        activity.progressBar.setProgress(0);

        FastLib.purge();
        Toast.makeText(context, "Error storing images.\nIs there free space on your SDcard?", Toast.LENGTH_LONG).show();

        int n = -1;
        try {
            n = FastLib.gotNEON();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Analytics.sendException(context,
                new Exception("Store.Code:" + code +
                        "N:" + n +
                        "D:" + Build.MANUFACTURER + " " + Build.MODEL),
                true);
    }

    /**
     * Counts and stores frames while capturing. After capturing stops, the first frame that finds
     * unsaved frames starts the save instead.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        int framesAdded;

        if (capturing) {
            // An empty buffer carries no frame, so it is re-armed without counting anything.
            if (data.length == 0) {
                this.armCapture();
            } else {
                // Returning without armCapture means no new buffer is queued for later frames.
                if (!hasMemoryFor(data.length)) {
                    hasUnsavedFrames = false;
                    if (vibrator != null) vibrator.vibrate(250);

                    Log.d("com.zenmerex.fastcam.CameraView", "OUT OF MEMORY");

                    return;
                }

                Log.d("com.zenmerex.fastcam.CameraView", "onPreviewFrame() data size: " + data.length);

                // framesAdded is added to the shot count. A result of 0 is treated as out of memory, and the
                // buffer is not re-armed.
                framesAdded = FastLib.capture(data, previewSize.width, previewSize.height, sequenceId, rotation, firstFrame);

                // Cleared after the first call, so only that frame carries the sequence-start
                // flag.
                firstFrame = 0;

                Log.d("com.zenmerex.fastcam.CameraView", "onPreviewFrame() result: " + framesAdded);

                if (framesAdded == 0) {
                    hasUnsavedFrames = false;
                    if (vibrator != null) vibrator.vibrate(250);
                    Toast.makeText(context, "Out of memory", Toast.LENGTH_LONG).show();
                    if (shotCount == 0) activity.progressBar.setProgress(0);

                    // The report carries the allocated native heap in whole megabytes, followed by
                    // the memory class.
                    Analytics.sendException(context, new Exception("Out of memory while shooting. " + Debug.getNativeHeapAllocatedSize()/1048576 + "/" + MemoryUtils.getLargeMemoryClass(context)), true);
                } else {
                    // Only a successful capture re-arms the buffer. The label shows the running
                    // total: 10 held plus 1 added shows 11.
                    shotCount += framesAdded;
                    this.armCapture();
                    hasUnsavedFrames = true;

                    activity.shotsLabel.setText(shotCount + "");
                }
            }
        } else if (!capturing) {
            if (hasUnsavedFrames) {
                hasUnsavedFrames = false;

                if (shotCount > 0) {
                    Log.d("com.zenmerex.fastcam.CameraView", "Running startSaving() from onPreviewFrame");

                    this.startSaving();
                }
            }
        }
    }

    /**
     * Loads the memory limit once, then converts native heap bytes to megabytes at 1048576 bytes
     * each, so 209715200 bytes gives 200.0. It shows that value on the progress bar. Capture is
     * allowed while the heap is at or below the limit and fewer than 512 shots are held.
     */
    private boolean hasMemoryFor(int size) {
        if (memoryLimit == -99999999) {
            memoryLimit = MemoryUtils.getLargeMemoryClass(activity);
        }

        heapMb = (Debug.getNativeHeapAllocatedSize() / 1.048576E6);
        activity.progressBar.setProgress((int) heapMb);

        return heapMb <= memoryLimit && shotCount < 512;
    }
}
