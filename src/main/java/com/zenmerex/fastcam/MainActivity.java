/*
 * Runs a landscape camera screen that opens a Camera by index and feeds its parameters into a
 * CameraView preview, a FlashlightController, and the exposure and zoom controls. Capture starts
 * and stops from the hardware camera key in dispatchKeyEvent, and the capture button gets a touch
 * listener as well. Call order matters: onCreate binds views and builds the broadcast filter and
 * billing, and onResume registers the accelerometer and opens the camera, which registers the shot
 * receiver. onPause undoes all three so the camera is released. The accelerometer reading is
 * reduced to a 0/90/180/270 orientation and handed to the preview. Zoom level, max zoom, camera
 * index and focusBusy are static, so they outlive a single activity instance in the process.
 */
package com.zenmerex.fastcam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdSize;
import com.zenmerex.fastcam.billing.BillingManager;

import java.io.File;
import java.util.List;

/**
 * The activity is its own autofocus and accelerometer callback, so camera.autoFocus(this) and
 * registerListener(this, ...) deliver results to onAutoFocus and onSensorChanged here.
 */
public class MainActivity extends Activity implements Camera.AutoFocusCallback, SensorEventListener {

    public static final int sdkVersion = Build.VERSION.SDK_INT;
    Context context;
    /**
     * Stays -1 below Gingerbread, where the count query is skipped. The front-camera button is
     * then hidden, and nextCameraIndex always returns 0.
     */
    public static int cameraCount = -1; // count of cameras
    Camera camera;
    CameraView cameraPreview;
    FlashlightController flashController;
    Camera.Parameters cameraParams;
    private Helper helper;
    // exposure ui
    FrameLayout exposureContainer;
    SeekBar exposureSeekBar;
    // UI elements
    Button captureButton;
    TextView shotsLabel;
    TextView galleryButton;
    ImageView previewImage;
    ProgressBar progressBar;
    ImageView flashButton;
    ImageView settingsButton;
    ImageView frontCameraButton;
    FrameLayout cameraContainer;
    // zoom and camera selection
    public static int maxZoom = 0;
    public static int zoomLevel = 0;
    public static int cameraIndex = 0;
    boolean frontCamera = false;
    // time variables
    long sequenceStart = 0;
    long captureStartTime;
    long captureEndTime;
    // billing
    BillingManager billing;
    private AutofocusHandler uiHandler;
    /**
     * Set while an autofocus request is outstanding. Only resetFocus, releaseCamera and a throwing
     * autoFocus call clear it. Until then, triggerAutoFocus ignores further requests.
     */
    public static boolean focusBusy = false;
    /**
     * True from onCreate until the end of the first onResume, so FastLib.location is called once
     * per created activity and not on every resume.
     */
    boolean firstRun = false;
    /**
     * These guard flags make register and unregister idempotent. Registering the receiver twice
     * would deliver each broadcast twice, and unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    boolean sensorRegistered = false;
    boolean receiverRegistered = false;
    public boolean paused = false;
    // sensors
    public int deviceOrientation;
    /**
     * Last raw angle in 0..359, or -1 when the reading was not trusted. onSensorChanged compares
     * against it so an unchanged reading skips the bucketing.
     */
    public int lastSensorAngle;
    // ads and billing
    AdBanner adBanner;
    // for orientation check
    SensorManager sensorManager;
    Sensor accelerometer;
    // for start/stop capture
    boolean capturing = false;
    SharedPreferences prefs;
    // shot receiver
    BroadcastReceiver shotReceiver;
    IntentFilter receiverFilter;
    // angle used when the sensor reading is not trusted
    private int lastAngle = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        firstRun = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_main);
        context = this;
        uiHandler = new AutofocusHandler(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        bindViews();
        // orientation handling
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            Log.d("com.zenmerex.fastcam", "PORTRAIT");
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            Log.d("com.zenmerex.fastcam", "LANDSCAPE");
        }
        // set orientation to landscape
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        try
        {
            // create directory for images if not exists
            File directory = new File(Environment.getExternalStorageDirectory(), "HighSpeedCamera");
            if (!directory.isDirectory())
                directory.mkdirs();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // A missing camera only shows a toast here. The later openCamera call is what shows the
        // exit dialog when opening fails.
        if (!hasCamera(this))
        {
            Log.d("com.zenmerex.fastcam", "No camera detected!");
            Toast.makeText(this, "No camera detected", Toast.LENGTH_SHORT).show();
        } else
        {
            Log.d("com.zenmerex.fastcam", "Camera detected!");
        }
        // detect number of available cameras
        if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD)
        {
            cameraCount = Camera.getNumberOfCameras();
        }
        if (cameraCount < 2)
        {
            frontCameraButton.setVisibility(View.GONE);
        }
        cameraContainer = (FrameLayout) findViewById(R.id.camera_preview);
        helper = new Helper();
        // These broadcast actions go to StatusReceiver. The filter is registered only while a
        // camera is open: openCamera registers it and onPause unregisters it.
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("ENDED_SAVE");
        receiverFilter.addAction("ENDED_WITH_SHOTS");
        receiverFilter.addAction("ENDED_WITH_ERROR");
        receiverFilter.addAction("SHOT_STORED");
        shotReceiver = new StatusReceiver(this);
        if (!ServiceChecker.isServiceRunning(context))
        {
            Log.d("com.zenmerex.fastcam", "-->service will be started.");
        }
        LinearLayout layout = ((LinearLayout) findViewById(R.id.adLayout));
        adBanner = new AdBanner(this, layout, AdSize.BANNER, "ca-app-pub-0000000000000000/0000000000");
        // initiate billing manager
        billing = new BillingManager(this, prefs, adBanner);
        billing.checkBillingState();
        // set params
        AppInitializer.init(this);
    }

    // no need to rotate anything
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.d("com.zenmerex.fastcam", "onConfigurationChanged orientation: " + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
    }

    private void setShotCount(int value)
    {
        if (cameraPreview != null) cameraPreview.setShots(value);
        shotsLabel.setText(value + "");
    }

    final int getShotCount()
    {
        return (cameraPreview == null) ? 0 : cameraPreview.getShots();
    }

    /**
     * Cycles through the indices and wraps to 0. For example, with cameraCount 2 the sequence is 0
     * → 1 → 0. With cameraCount -1, any index exceeds -2, so the result is always 0.
     */
    final int nextCameraIndex()
    {
        cameraIndex++;
        if (cameraIndex > (cameraCount - 1)) cameraIndex = 0;
        return cameraIndex;
    }

    // open camera
    @SuppressLint("NewApi")
    final void openCamera(int index)
    {
        Camera cam = openCameraById(index);
        if (cam == null)
        {
            Analytics.sendCameraError(context, "init");
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Camera");
            builder.setIcon(R.drawable.ic_launcher);
            builder.setMessage("Problem connecting to camera.\nIs another application using the camera?");
            builder.setPositiveButton("Exit", new FinishOnClickListener(this));
            builder.setOnCancelListener(new FinishOnCancelListener(this));
            builder.show();
        } else
        {
            camera = cam;
            // get parameters from the camera
            cameraParams = camera.getParameters();
            // check if front camera
            try
            {
                android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();

                Camera.getCameraInfo(index, info);

                // frontCamera is later passed to startCapture. If getCameraInfo throws, it keeps
                // the value from the previous camera.
                frontCamera = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT == info.facing;
            } catch (Exception e)
            {
                e.printStackTrace();
                Analytics.sendException(this, e, true);
            }
            // set auto focus
            try
            {
                // The focus mode switches to AUTO only when the camera lists it. A rejected
                // setParameters is only printed and the camera keeps its default mode.
                if (supportsAutoFocus(cameraParams))
                {
                    cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    camera.setParameters(cameraParams);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // exposure set
            if (cameraParams.getMaxExposureCompensation() == cameraParams.getMinExposureCompensation())
            {
                if (exposureContainer != null) exposureContainer.setVisibility(View.GONE);
            } else
            {
                if (exposureSeekBar != null)
                {
                    // The seek bar cannot go negative, so the range is shifted to start at 0. For
                    // example, min -3 and max 3 give max 6 and progress 3, the point that lines up
                    // with compensation 0.
                    exposureSeekBar.setMax(cameraParams.getMaxExposureCompensation()
                            + Math.abs(cameraParams.getMinExposureCompensation()));
                    exposureSeekBar.setProgress(Math.abs(cameraParams.getMinExposureCompensation()));
                }
            }
            // create flashController
            if (flashController == null)
            {
                if (FlashlightController.supportsFlash(cameraParams))
                {
                    flashController = new FlashlightController(camera, cameraParams);
                    BillingManager.showFlashlight = true;
                    flashButton.setVisibility(View.VISIBLE);
                } else
                {
                    flashButton.setVisibility(View.GONE);
                }
            }
            // set zoom
            if (cameraParams.isZoomSupported())
            {
                // Reapplies the static zoom level kept from earlier, within this camera's maxZoom.
                setZoom(Math.min(zoomLevel, cameraParams.getMaxZoom()));
                // maxZoom is stored after setZoom; zoomIn uses it as its upper bound.
                maxZoom = cameraParams.getMaxZoom();
                BillingManager.billingReady = true;
            }
            // get cameraView
            if (cameraPreview == null)
            {
                Log.d("com.zenmerex.fastcam", "cameraView was null");
                cameraPreview = new CameraView(context, camera, cameraParams);
                cameraContainer.addView(cameraPreview);
            } else
            {
                Log.d("com.zenmerex.fastcam", "cameraView was not null");
                if (cameraPreview != null) cameraPreview.setCamera(camera, cameraParams);
                if (flashController != null)
                {
                    if (FlashlightController.supportsFlash(cameraParams))
                    {
                        flashButton.setVisibility(View.VISIBLE);
                    } else
                    {
                        flashButton.setVisibility(View.GONE);
                    }
                    flashController.setCamera(camera, cameraParams);
                }
            }
            // set save param
            cameraPreview.setSaveState(FastLib.SERVICE_RUNNING);
            // assign received values
            setShotCount(0);
            progressBar.setProgress(0);
            // Pairs with unregisterShotReceiver in onPause; the guard flag makes repeated opens
            // harmless.
            registerShotReceiver();
        }
    }

    /**
     * Scans the supported focus modes of the current cameraParams for FOCUS_MODE_AUTO. A null list
     * counts as no autofocus.
     */
    public boolean supportsAutoFocus(Camera.Parameters params)
    {
        List<String> modes;
        modes = cameraParams.getSupportedFocusModes();
        if (modes == null) return false;
        for (int i = 0; i < modes.size(); i++)
        {
            Log.d("com.zenmerex.fastcam", "Focusmode: " + modes.get(i));
            if (modes.get(i).equals(Camera.Parameters.FOCUS_MODE_AUTO)) return true;
        }
        return false;
    }

    // connect with camera
    public static Camera openCameraById(int id)
    {
        Camera cam = null;
        try
        {
            cam = Camera.open(id);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return cam;
    }

    @Override
    public void onLowMemory()
    {
        Log.d("com.zenmerex.fastcam", "-----------------------LOW MEMORY--------------------------------------");
        super.onLowMemory();
    }

    // sensor handling to determine what side is up
    public void registerSensor()
    {
        if (!sensorRegistered)
        {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorRegistered = true;
        }
    }

    public void unregisterSensor()
    {
        if (sensorRegistered)
        {
            sensorManager.unregisterListener(this);
            sensorRegistered = false;
        }
    }

    public void registerShotReceiver()
    {
        if (!receiverRegistered)
        {
            registerReceiver(shotReceiver, receiverFilter);
            receiverRegistered = true;
        }
    }

    public void unregisterShotReceiver()
    {
        if (receiverRegistered)
        {
            unregisterReceiver(shotReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    protected void onPause()
    {
        // Releasing in onPause frees the camera while the activity is hidden. onResume reopens it
        // because camera is then null.
        paused = true;
        unregisterSensor();
        if (camera != null) releaseCamera();
        unregisterShotReceiver();
        Log.d("com.zenmerex.fastcam", "onPause activity");
        super.onPause();
    }

    /**
     * The preview is released and the flash is turned off while the camera is still open. Only
     * then does stopPreview/release run, and camera is nulled so onResume knows to reopen.
     */
    final void releaseCamera()
    {
        if (cameraPreview != null)
        {
            cameraPreview.release();
        }
        if (flashController != null)
        {
            flashController.turnOffFlashIfOn();
            if (flashButton != null) flashButton.setImageResource(R.drawable.flashon_button_selector);
        }
        if (camera != null)
        {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Cleared so triggerAutoFocus is not blocked on the next camera.
        focusBusy = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("com.zenmerex.fastcam", "onResume activity");
        paused = false;
        registerSensor();
        // The camera is opened only when onPause or a failed open left it null.
        if (camera == null) openCamera(cameraIndex);
        // on first resume pass the image folder to FastLib
        if (firstRun)
        {
            FastLib.location(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + "HighSpeedCamera");
        }
        firstRun = false;
    }

    @Override
    protected void onDestroy()
    {
        Log.d("com.zenmerex.fastcam", "onDestroy activity");
        super.onDestroy();
        // Covers a camera still held when onDestroy runs. After a normal onPause, camera is
        // already null.
        if (camera != null) camera.release();
        camera = null;
        if (billing != null) billing.dispose();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // BillingManager gets the first chance at the result; only results it does not consume
        // reach the default handling.
        if (!billing.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setZoom(int val)
    {
        setZoomLevel(val, false);
    }

    /**
     * zoomLevel is recorded only when zoom is supported and a camera is open. It is assigned
     * before setParameters, so a rejected zoom still leaves the new level stored.
     */
    public void setZoomLevel(int val, boolean reset)
    {
        if (cameraParams.isZoomSupported())
        {
            if (camera != null)
            {
                zoomLevel = val;
                Log.d("com.zenmerex.fastcam", "Will set zoom to " + val);
                try
                {
                    cameraParams.setZoom(val);
                    camera.setParameters(cameraParams);
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void zoomIn()
    {
        Log.d("com.zenmerex.fastcam", "Inc zoom " + zoomLevel);
        // The pre-increment changes zoomLevel before setZoom assigns it again. For example, with
        // maxZoom 30 and level 30, nothing happens.
        if (zoomLevel < maxZoom) setZoom(++zoomLevel);
    }

    public void zoomOut()
    {
        if (zoomLevel > 0) setZoom(--zoomLevel);
    }

    public void triggerAutoFocus()
    {
        // The focusBusy gate allows one outstanding request at a time. The preview is invalidated
        // so it can redraw for the new focus state.
        if (camera != null && !focusBusy)
        {
            focusBusy = true;
            if (cameraPreview != null) cameraPreview.invalidate();
            try
            {
                camera.autoFocus(this);
            } catch (Exception e)
            {
                e.printStackTrace();
                // No callback will come, so the next request may go out.
                focusBusy = false;
            }
        }
    }

    // UI setup
    private void bindViews()
    {
        captureButton = (Button) findViewById(R.id.button_capture);
        shotsLabel = (TextView) findViewById(R.id.label_shots);
        galleryButton = (Button) findViewById(R.id.button_gallery);
        previewImage = (ImageView) findViewById(R.id.image_preview);
        progressBar = (ProgressBar) findViewById(R.id.progress_dialog_progressBar1);
        flashButton = (ImageView) findViewById(R.id.flashImageView);
        settingsButton = (ImageView) findViewById(R.id.settingsImageView);
        frontCameraButton = (ImageView) findViewById(R.id.frontCameraImageView);
        // set listeners
        settingsButton.setOnClickListener(new PreviewSizesClickListener(this));
        flashButton.setOnClickListener(new FlashClickListener(this));
        frontCameraButton.setOnClickListener(new FrontCameraClickListener(this));
        // The progress bar range is set to the large memory class reported by MemoryUtils.
        progressBar.setMax((int) MemoryUtils.getLargeMemoryClass(this));
        captureButton.setOnTouchListener(new CaptureTouchListener(this));
        galleryButton.setOnClickListener(new GalleryClickListener(this));
    }

    // allow zoom with volume keys
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int code = event.getKeyCode();
        int flags = event.getFlags();
        switch (code)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Both ACTION_DOWN and ACTION_UP are consumed, so the system volume never changes.
                // Zoom moves only on down events, including the repeated down events of a held
                // key.
                if (event.getAction() == KeyEvent.ACTION_UP) return true;
                else
                {
                    zoomIn();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (event.getAction() == KeyEvent.ACTION_UP) return true;
                else
                {
                    zoomOut();
                }
                return true;
            // The camera key works as hold-to-capture: ACTION_DOWN starts a sequence if none is
            // running, and ACTION_UP stops it. Extra down events while capturing and ups while
            // idle are consumed without effect.
            case KeyEvent.KEYCODE_CAMERA:
                if (event.getAction() == KeyEvent.ACTION_DOWN && !capturing)
                {
                    capturing = true;
                    if (!AvailabilityChecker.isAvailable(true, context)) return true;
                    // disable it
                    frontCameraButton.setEnabled(false);
                    // set sequence
                    sequenceStart = System.currentTimeMillis();
                    Log.d("com.zenmerex.fastcam", "Sequence is: " + sequenceStart);
                    if (cameraPreview == null)
                    {
                        Toast.makeText(context, "Camera not connected. Try to reopen app.", Toast.LENGTH_LONG).show();
                        Analytics.sendCameraError(context, "captureButton");
                        return true;
                    }
                    cameraPreview.startCapture(sequenceStart, frontCamera);
                    // The accelerometer is paused for the whole capture and re-registered on
                    // release at the key-up branch, so deviceOrientation stays at its value from
                    // the start of the sequence.
                    unregisterSensor();
                    captureButton.setSelected(true);
                    captureStartTime = System.currentTimeMillis();
                } else if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    // already capturing
                } else if (event.getAction() == KeyEvent.ACTION_UP && capturing)
                { // OFF
                    capturing = false;
                    frontCameraButton.setEnabled(true);
                    if (cameraPreview != null) cameraPreview.stopCapture();
                    Log.d("com.zenmerex.fastcam", "Sequence is: " + sequenceStart);
                    registerSensor();
                    captureButton.setSelected(false);
                    // The shot count is read after stopCapture, so both analytics events see the
                    // final count.
                    Analytics.sendCaptureStopEvent(context, getShotCount());
                    captureEndTime = System.currentTimeMillis();
                    Analytics.sendShotTiming(context, getShotCount(), captureStartTime, captureEndTime);
                } else if (event.getAction() == KeyEvent.ACTION_UP)
                {
                    // not capturing, nothing to stop
                } else
                {
                    return super.dispatchKeyEvent(event);
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    // device camera
    private boolean hasCamera(Context context)
    {
        // Either a back or a front camera counts as having a camera.
        return (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
                || (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT));
    }

    // sensor handling
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        float[] values = event.values;
        // The default is lastAngle, which this class never reassigns, so an untrusted reading
        // yields -1 and then the -2 bucket.
        int orientation = lastAngle;
        float X = -values[0];
        float Y = -values[1];
        float Z = -values[2];
        // magnitude is the squared in-plane part of gravity. The test trusts the angle when the
        // in-plane part is at least half of |Z|, which excludes a device lying nearly flat.
        float magnitude = X * X + Y * Y;
        // Don't trust the angle if the magnitude is small compared to the z value
        if (magnitude * 4 >= Z * Z)
        {
            // This is 180/π, converting atan2's radians to degrees.
            float oneEightyOverPi = 57.29577957855f;
            // Worked example, upright portrait with values (0, 9.8, 0): X = 0, Y = -9.8,
            // atan2(9.8, 0) = 90°, so the orientation is 0. With values (9.8, 0, 0), atan2(0,
            // -9.8) = 180°, giving -90, which the loop below turns into 270.
            orientation = 90 - Math.round(oneEightyOverPi * (float) Math.atan2(-Y, X));
            while (orientation >= 360)
            {
                orientation -= 360;
            }
            while (orientation < 0)
            {
                orientation += 360;
            }
        }
        if (orientation != lastSensorAngle)
        {
            this.lastSensorAngle = orientation;
            // normalize orientation here to 0,90,180,270 and -2 for unknown
            int iOrientation;
            // Buckets: 46–135 → 90, 136–225 → 180, 226–315 → 270, and 0–45 or 316–359 → 0. For
            // example, a raw 200 becomes 180.
            if (orientation == -1)
            {
                iOrientation = -2;
            } else if (orientation > 45 && orientation <= 315)
            {
                if (orientation > 45 && orientation <= 135)
                {
                    iOrientation = 90;
                } else if (orientation > 135 && orientation <= 225)
                {
                    iOrientation = 180;
                } else if (orientation > 225 && orientation <= 315)
                {
                    iOrientation = 270;
                } else
                {
                    iOrientation = -1;
                }
            } else
            {
                iOrientation = 0;
            }
            // The preview is notified only when the bucket changes, not on every new raw angle.
            if (deviceOrientation != iOrientation)
            {
                deviceOrientation = iOrientation;
                // pass the orientation to debug view in camera view
                if (cameraPreview != null) cameraPreview.setDeviceOrientation(deviceOrientation);
            }
        }
    }

    @Override
    public void onStart()
    {
        Log.d("com.zenmerex.fastcam", "onStart activity");
        super.onStart();
        // unload ads if unlocked
        if (BillingManager.isUnlocked() == true)
        {
            if (adBanner != null) adBanner.unloadAd();
        }
        EasyTracker.getInstance(this).activityStart(this);
        // The "first" flag makes the memory and NEON events go out once, until app data is
        // cleared. commit writes the flag synchronously.
        if (prefs.getBoolean("first", true))
        {
            Analytics.sendMemoryEvent(this, MemoryUtils.getLargeMemoryClass(this));
            try
            {
                Analytics.sendEvent(this, "sys", "NOEN", "NEON", FastLib.gotNEON());
            } catch (Exception e)
            {

                e.printStackTrace();
            }
            prefs.edit().putBoolean("first", false).commit();
        }
    }

    @Override
    public void onStop()
    {
        Log.d("com.zenmerex.fastcam", "onStop activity");
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    // send message to handler when focus happened
    public void onAutoFocus(boolean success, Camera camera)
    {
        // Only posts a message to uiHandler. focusBusy stays true until resetFocus runs.
        uiHandler.obtainMessage(22999).sendToTarget();
    }

    // redraw canvas for UI update
    public void resetFocus()
    {
        focusBusy = false;
        if (cameraPreview != null) cameraPreview.invalidate();
    }

}
