/*
 * Ties the camera's preview to this view's surface. startPreview runs from both setCamera and
 * surfaceCreated and does nothing until a camera and a ready surface both exist, so whichever of
 * the two arrives last starts the preview. It reads the stored quality index, sets the preview
 * size, allocates callbackBuffer for one NV21 frame of that size and registers this view for
 * buffered frames. computeRotation turns the accelerometer angle into a Surface rotation, a touch
 * hands autofocus to MainActivity, and onDraw reads MainActivity.focusBusy to draw the focus
 * square.
 */
package com.zenmerex.fastcam;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Preview surface of MainActivity's camera. Once the surface exists and a camera is set, it shows
 * the preview at the stored quality and takes frames through the buffered preview callback, so a
 * frame arrives only after the subclass queues callbackBuffer.
 */
public abstract class CameraBase extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    Context context;
    MainActivity activity;
    Camera camera;
    private Camera.Parameters parameters;
    /**
     * Holds one NV21 frame of previewSize.
     */
    byte[] callbackBuffer;
    Camera.Size previewSize;
    /**
     * 0, 90, 180 or 270 from the accelerometer; -2 when unknown.
     */
    int deviceOrientation;
    Vibrator vibrator;
    /**
     * True between surfaceCreated and surfaceDestroyed; startPreview waits on it.
     */
    private boolean surfaceReady = false;
    private final Paint focusPaint;

    public CameraBase(Context context, Camera camera, Camera.Parameters params) {
        super(context);
        this.context = context;
        // The view works only inside MainActivity; any other context fails this cast during
        // construction.
        this.activity = (MainActivity) context;
        this.camera = camera;
        this.parameters = params;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        focusPaint = new Paint();
        focusPaint.setColor(Color.GREEN);
        focusPaint.setStyle(Paint.Style.STROKE);
        focusPaint.setStrokeWidth(3);

        SurfaceHolder holder = getHolder();
        // Registering here lets surfaceCreated and surfaceDestroyed keep surfaceReady in step with
        // the surface's life.
        holder.addCallback(this);
        // needed below Android 3.0 for a camera preview
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // a SurfaceView skips onDraw unless told otherwise
        setWillNotDraw(false);
    }

    /**
     * Takes a newly opened camera; the preview starts at once if the surface already exists.
     */
    public void setCamera(Camera camera, Camera.Parameters params) {
        this.camera = camera;
        this.parameters = params;
        startPreview();
    }

    /**
     * Stops the frame callbacks and lets go of the camera. The owner stops and releases it.
     */
    public void release() {
        // The null check makes a second call do nothing, and clearing the callback first means no
        // frame is delivered to a view that has let go of the camera.
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera = null;
        }
    }

    public void setDeviceOrientation(int orientation) {
        deviceOrientation = orientation;
    }

    /**
     * The Surface.ROTATION_* value matching the device orientation (the display rotation when the
     * orientation is unknown). ROTATION_90 is the locked landscape. For the front camera the two
     * portrait values swap, since its sensor faces the other way.
     */
    int computeRotation(int deviceOrientation, int displayRotation, boolean frontCamera) {
        int rotation;
        // Example: a device angle of 90 gives ROTATION_270, which the front camera keeps; an angle
        // of 0 gives ROTATION_0, which the front camera turns into ROTATION_180.
        switch (deviceOrientation) {
            case 0:
                rotation = Surface.ROTATION_0;
                break;
            case 90:
                rotation = Surface.ROTATION_270;
                break;
            case 180:
                rotation = Surface.ROTATION_180;
                break;
            case 270:
                rotation = Surface.ROTATION_90;
                break;
            default:
                // The unknown value -2, or any angle other than the four, falls back to the
                // display rotation.
                rotation = displayRotation;
                break;
        }
        if (frontCamera) {
            if (rotation == Surface.ROTATION_0) rotation = Surface.ROTATION_180;
            else if (rotation == Surface.ROTATION_180) rotation = Surface.ROTATION_0;
        }
        return rotation;
    }

    /**
     * Shows the preview at the size stored by the settings screens ("quality" for camera 0,
     * "quality_<n>" otherwise), an index into the sizes sorted by SizeComparator that defaults to
     * the second largest.
     */
    private void startPreview() {
        // Both callers come through here, and returning early lets the later of setCamera and
        // surfaceCreated be the one that starts the preview.
        if (camera == null || !surfaceReady) return;

        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // The stored index counts positions in this sorted order, so the settings screens have to
        // sort the sizes the same way.
        Collections.sort(sizes, new SizeComparator());
        // Example: five sizes give a default index of 3, while a single size gives -1, which is
        // raised to 0.
        int defaultQuality = sizes.size() - 2;
        if (defaultQuality < 0) defaultQuality = 0;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int quality;
        if (MainActivity.cameraIndex == 0) {
            quality = prefs.getInt("quality", defaultQuality);
        } else {
            quality = prefs.getInt("quality_" + MainActivity.cameraIndex, defaultQuality);
        }
        // an index stored for a longer list takes the last entry, as the settings screen does
        if (quality >= sizes.size()) quality = sizes.size() - 1;

        // Example: a stored index of 7 with five sizes was lowered to 4 just above.
        previewSize = sizes.get(quality);
        Log.d("com.zenmerex.fastcam.CameraBase", "Preview size: " + previewSize.width + "x" + previewSize.height);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        // The size is applied before the buffer is sized and the preview started, because frames
        // arrive at this size.
        camera.setParameters(parameters);

        // NV21 uses 12 bits per pixel, so 640x480 gives 640*480*12/8 = 460800 bytes; a new buffer
        // is made on every start, so a size change always gets a matching buffer.
        callbackBuffer = new byte[previewSize.width * previewSize.height
                * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With the buffered callback, a frame is delivered only into a queued buffer, and this
        // method queues none.
        camera.setPreviewCallbackWithBuffer(this);
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; a later surfaceCreated starts the preview again if a camera is
        // still set.
        surfaceReady = false;
    }

    /**
     * A touch asks for autofocus; MainActivity lets one request run at a time.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first finger going down asks for focus; returning true for every event keeps
        // the gesture's later events coming to this view.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            activity.triggerAutoFocus();
        }
        return true;
    }

    /**
     * Frames the middle of the preview while a focus request runs.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (MainActivity.focusBusy) {
            // The square's side is a third of the shorter edge: on 1280x720, half is 120, giving a
            // 240-pixel square centred on (640, 360).
            float half = Math.min(getWidth(), getHeight()) / 6f;
            canvas.drawRect(getWidth() / 2f - half, getHeight() / 2f - half,
                    getWidth() / 2f + half, getHeight() / 2f + half, focusPaint);
        }
    }
}
