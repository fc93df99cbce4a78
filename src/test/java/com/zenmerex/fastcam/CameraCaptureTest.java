/*
 * Robolectric tests of the camera screen and the FastLib store it feeds. The start helper runs
 * MainActivity on a faked device and surface; fake preview frames and touch or key events drive
 * capture; SaveService is started by hand and its SaveThread joined; results are read from
 * broadcasts, toasts, saved JPEGs and the camera's added callback buffers. FastLib and
 * MainActivity keep static state, so setUp resets it before each test. Other tests call FastLib
 * directly to pin down store replies, numbering, frame turning and the orientation buckets.
 */
package com.zenmerex.fastcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The camera screen: start, burst capture, saving through SaveService, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest {
    /**
     * The action SaveService must be started with; startSave asserts it.
     */
    private static final String SAVE = "com.zenmerex.fastcam.START_SAVING";
    private Application app;
    private SharedPreferences prefs;
    private File folder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // FastLib and these MainActivity fields are static and outlive one test, so they are reset
        // here; otherwise shots, a running-service flag or a zoom level from an earlier test would
        // change the next one.
        FastLib.purge();
        FastLib.enableServiceStore();
        FastLib.SERVICE_RUNNING = false;
        MainActivity.cameraIndex = 0;
        MainActivity.zoomLevel = 0;
        MainActivity.focusBusy = false;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A very large heap setting keeps the memory cap from refusing frames;
        // memoryCapRefusesFramesWithoutToast lowers it on purpose.
        ShadowSystemProperties.override("dalvik.vm.heapsize", "100000m");
        // Sequences are written as numbered subfolders of this folder on external storage.
        folder = new File(Environment.getExternalStorageDirectory(), "HighSpeedCamera");
    }

    /** A device with an accelerometer and cameras (the second faces front); the preview surface appears. */
    private MainActivity start(int cameras) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        for (int i = 0; i < cameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Camera 0 faces back and every later camera faces front.
            info.facing = i == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(i, info);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(main.cameraPreview).getFakeSurfaceHolder();
        // The fake holder does not call surfaceCreated itself; the callback list is copied so a
        // callback that adds or removes callbacks cannot break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return main;
    }

    private ShadowSensorManager sensors() {
        return shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    }

    /** The device is held with gravity along x, y, z. */
    private void tilt(float x, float y, float z) {
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, z}).build());
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private static void frames(MainActivity main, int count) {
        for (int i = 0; i < count; i++) {
            // Each frame is a zeroed buffer of the preview's callback size, 640 * 480 * 3 / 2
            // bytes at the default preview size.
            shadowOf(main.camera).invokePreviewCallback(new byte[main.cameraPreview.callbackBuffer.length]);
        }
    }

    private static void cameraKey(MainActivity main, int action) {
        main.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_CAMERA));
    }

    private static int queued(MainActivity main) {
        // Counts every buffer added to the camera so far, across all frames of the test.
        return shadowOf(main.camera).getAddedCallbackBuffers().size();
    }

    /** Holds the capture button for count frames, lets go, and the next frame asks for the save. */
    private static void burst(MainActivity main, int count) {
        touch(main.captureButton, MotionEvent.ACTION_DOWN);
        frames(main, count);
        touch(main.captureButton, MotionEvent.ACTION_UP);
        frames(main, 1);
    }

    /** Starts the service the app asked for, as the system would; returns its save thread. */
    private Thread startSave() {
        // Robolectric only records the service start, so the test builds the service and calls
        // startCommand itself.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, SaveService.class), intent.getComponent());
        assertEquals(SAVE, intent.getAction());
        Robolectric.buildService(SaveService.class, intent).create().startCommand(0, 1);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SaveThread) return thread;
        }
        // When no SaveThread is found an unstarted Thread is returned: join on it returns at once,
        // and the asserts then fail on missing output instead of hanging.
        return new Thread();
    }

    private static Bitmap decode(File file) throws IOException {
        byte[] jpeg = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private void finish(Thread saver) throws InterruptedException {
        // Waits at most 20 s for the save thread, then runs the main looper so the broadcasts and
        // UI updates it posted are handled before the asserts.
        saver.join(20000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> outcomes() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Media scanner broadcasts are left out so only the save outcomes remain, in the order
            // sent.
            if (!Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void startOpensCameraAndShowsControlsForTheDevice() {
        prefs.edit().putInt("quality_1", 1).commit();
        MainActivity main = start(1);
        assertTrue(shadowOf(main.camera).isPreviewing());
        assertEquals("0", main.shotsLabel.getText().toString());
        assertEquals(100000, main.progressBar.getMax());
        assertEquals(View.VISIBLE, main.flashButton.getVisibility());
        // With one camera the front-camera button is hidden; the second start, with two cameras,
        // shows it.
        assertEquals(View.GONE, main.frontCameraButton.getVisibility());

        main = start(2);
        assertEquals(View.VISIBLE, main.frontCameraButton.getVisibility());
        main.frontCameraButton.performClick();
        // The click reopens the camera with id 1 and the preview runs again.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(main.frontCamera);
        assertTrue(shadowOf(main.camera).isPreviewing());
        assertEquals(640, main.cameraPreview.previewSize.width);
    }

    @Test
    public void burstIsSavedAsJpegsOfTheChosenSizeAndCounterReturnsToZero() throws Exception {
        // Quality index 1; the saved frame below comes out 640x480.
        prefs.edit().putInt("quality", 1).commit();
        MainActivity main = start(1);
        // Gravity along x falls in the 270 bucket of accelerometerAnglesFallIntoQuarterTurns; the
        // saved frame keeps its 640 width.
        tilt(9.8f, 0, 0);
        touch(main.captureButton, MotionEvent.ACTION_DOWN);
        File sequence = new File(folder, "" + main.sequenceStart);
        // The capture lock on the sequence folder is taken at the press, before any frame arrives.
        assertTrue(FastLib.isCaptureLock(sequence));
        frames(main, 3);
        assertEquals("3", main.shotsLabel.getText().toString());
        touch(main.captureButton, MotionEvent.ACTION_UP);
        frames(main, 1);
        // Three captured frames plus the one after release each add a buffer, hence 4, while
        // FastLib holds 3 shots.
        assertEquals(4, queued(main));
        assertEquals(3, FastLib.getShots());

        finish(startSave());
        // Files are numbered from 00001 in capture order, with five digits.
        String[] names = sequence.list();
        Arrays.sort(names);
        assertArrayEquals(new String[] {"00001.jpg", "00002.jpg", "00003.jpg"}, names);
        Bitmap saved = decode(new File(sequence, "00003.jpg"));
        assertEquals(640, saved.getWidth());
        assertEquals(480, saved.getHeight());
        // Three files give two SHOT_STORED broadcasts followed by ENDED and ENDED_SAVE.
        assertEquals(Arrays.asList("SHOT_STORED", "SHOT_STORED", "ENDED", "ENDED_SAVE"), outcomes());
        // Once the save ends, the counter and progress bar are back at zero on the UI thread.
        assertEquals("0", main.shotsLabel.getText().toString());
        assertEquals(0, main.progressBar.getProgress());
    }

    @Test
    public void cameraKeyCapturesLikeTheButtonAndStorageMissingRefuses() {
        MainActivity main = start(1);
        // Removed storage: the button press is refused with one toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        burst(main, 0);
        assertEquals(1, ShadowToast.shownToastCount());
        // Read-only storage is refused too, now by the camera key, with the SD card message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        cameraKey(main, KeyEvent.ACTION_DOWN);
        cameraKey(main, KeyEvent.ACTION_UP);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SD card is not available"));
        assertEquals(2, ShadowToast.shownToastCount());
        // Neither refused attempt added a buffer, even though burst sent a frame.
        assertEquals(0, queued(main));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cameraKey(main, KeyEvent.ACTION_DOWN);
        // Once storage is mounted, the camera key's down and up act like pressing and releasing
        // the button.
        frames(main, 2);
        assertEquals("2", main.shotsLabel.getText().toString());
        cameraKey(main, KeyEvent.ACTION_UP);
        frames(main, 1);
        assertEquals(SAVE, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void cancelledPressStopsCaptureLikeRelease() {
        MainActivity main = start(1);
        touch(main.captureButton, MotionEvent.ACTION_DOWN);
        frames(main, 2);
        // ACTION_CANCEL ends capture like ACTION_UP: the save is asked for, the front button is
        // enabled again and the capture button is no longer selected.
        touch(main.captureButton, MotionEvent.ACTION_CANCEL);
        frames(main, 1);
        assertEquals(SAVE, shadowOf(app).getNextStartedService().getAction());
        assertTrue(main.frontCameraButton.isEnabled());
        assertFalse(main.captureButton.isSelected());
    }

    @Test
    public void fullHeapStopsCaptureWithToast() {
        MainActivity main = start(1);
        touch(main.captureButton, MotionEvent.ACTION_DOWN);
        Runtime runtime = Runtime.getRuntime();
        List<byte[]> heap = new ArrayList<>();
        // Garbage is collected first so the loop measures live memory.
        System.gc();
        try {
            // Allocates 16 MB blocks until the free heap, counted against maxMemory, is at most a
            // sixteenth of it, and sends the frame while the heap is that full.
            while (runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory()) > runtime.maxMemory() / 16) {
                heap.add(new byte[16 << 20]);
            }
            frames(main, 1);
        } finally {
            // Released in finally so the rest of the run gets the memory back even if frames
            // throws.
            heap.clear();
        }
        assertEquals("Out of memory", ShadowToast.getTextOfLatestToast());
        assertEquals(0, FastLib.getShots());
        // The refused frame still adds its buffer, and no shot is kept.
        assertEquals(1, queued(main));
    }

    @Test
    public void storeErrorEndsWithErrorAndToast() throws Exception {
        MainActivity main = start(1);
        burst(main, 3);
        File sequence = new File(folder, "" + main.sequenceStart);
        // The lock is removed and the sequence folder is replaced by a plain file of the same
        // name, so saving cannot create files in it.
        FastLib.removeCaptureLock(sequence);
        assertTrue(sequence.delete() && sequence.createNewFile());

        finish(startSave());
        assertEquals(Arrays.asList("ENDED_WITH_ERROR"), outcomes());
        // The error broadcast carries code 1 as a string extra.
        assertEquals("1", shadowOf(app).getBroadcastIntents().get(0).getStringExtra("code"));
        assertEquals("Error storing images.\nIs there free space on your SDcard?", ShadowToast.getTextOfLatestToast());
        assertEquals("0", main.shotsLabel.getText().toString());
        assertEquals(0, FastLib.getShots());
    }

    @Test
    public void captureBegunWhileSavingWaitsAndIsArmedOnEndedWithShots() throws Exception {
        MainActivity main = start(1);
        burst(main, 3);
        // a slow card: the first file takes until something reads it
        File slow = new File(folder, main.sequenceStart + "/00001.jpg");
        // mkfifo makes the first file a named pipe: opening it for writing blocks until a reader
        // opens it, which holds the save thread on its first file. The test needs a system with
        // mkfifo.
        assertEquals(0, new ProcessBuilder("mkfifo", slow.getPath()).start().waitFor());
        Thread saver = startSave();
        long deadline = System.currentTimeMillis() + 20000;
        // Polls for up to 20 s until the save thread's stack shows it inside FileOutputStream, so
        // the press below lands while saving is under way.
        while (!Arrays.toString(saver.getStackTrace()).contains("FileOutputStream")
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        touch(main.captureButton, MotionEvent.ACTION_DOWN);
        assertTrue(main.cameraPreview.isSaving());
        // A press while saving adds no buffer.
        assertEquals(4, queued(main));
        try (FileInputStream in = new FileInputStream(slow)) {
            // Reading the pipe to its end lets the first write finish.
            assertTrue(in.read(new byte[1 << 16]) > 0);
            while (in.read(new byte[1 << 16]) > 0) { }
        }

        finish(saver);
        // The save ends after one stored shot with ENDED_WITH_SHOTS, which arms the waiting
        // capture: a fifth buffer is added and the next frame shows 3 on the counter.
        assertEquals(Arrays.asList("SHOT_STORED", "ENDED_WITH_SHOTS"), outcomes());
        assertEquals(5, queued(main));
        frames(main, 1);
        assertEquals("3", main.shotsLabel.getText().toString());
    }

    @Test
    public void volumeKeysZoomWithinRangeAndTouchFocusesOneRequestAtATime() {
        // Set on camera 0's parameters before start: zoom is supported up to level 2.
        Camera.Parameters params = Camera.open(0).getParameters();
        params.set("zoom-supported", "true");
        params.set("max-zoom", 2);
        MainActivity main = start(1);
        KeyEvent in = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        KeyEvent out = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Three steps each way over a range of 0 to 2: the third step up stays at 2, the third
        // down stays at 0, and every volume key is consumed.
        for (int i = 0; i < 3; i++) assertTrue(main.dispatchKeyEvent(in));
        assertEquals(2, main.camera.getParameters().getZoom());
        for (int i = 0; i < 3; i++) assertTrue(main.dispatchKeyEvent(out));
        assertEquals(0, main.camera.getParameters().getZoom());

        touch(main.cameraPreview, MotionEvent.ACTION_DOWN);
        assertTrue(shadowOf(main.camera).hasRequestedAutoFocus());
        shadowOf(main.camera).invokeAutoFocusCallback(true, main.camera);
        // A second touch before the main looper runs requests no new focus; focusBusy stays set
        // until the looper is idled.
        touch(main.cameraPreview, MotionEvent.ACTION_DOWN);
        assertFalse(shadowOf(main.camera).hasRequestedAutoFocus());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainActivity.focusBusy);
        touch(main.cameraPreview, MotionEvent.ACTION_DOWN);
        assertTrue(shadowOf(main.camera).hasRequestedAutoFocus());

        // the front camera zooms less: the kept level is brought within its range
        Camera.Parameters front = Camera.open(1).getParameters();
        front.set("zoom-supported", "true");
        front.set("max-zoom", 1);
        main = start(2);
        // Two steps up give zoomLevel 2; switching to the front camera, whose max-zoom is 1,
        // brings both the camera and the static level down to 1.
        for (int i = 0; i < 2; i++) main.dispatchKeyEvent(in);
        main.frontCameraButton.performClick();
        assertEquals(1, main.camera.getParameters().getZoom());
        assertEquals(1, MainActivity.zoomLevel);
    }

    @Test
    public void storeRepliesAndNumberingPerSequence() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "rules");
        // FastLib writes under this root; the calls below go straight to its capture and store.
        FastLib.location(root.getPath());
        // A 16x8 frame: one luma byte per pixel plus half as many chroma bytes, 192 bytes.
        byte[] frame = new byte[16 * 8 * 3 / 2];
        assertEquals("-", FastLib.store(2));
        // Three frames of sequence 7; the last argument is 1 on the sequence's first frame only,
        // and the first frame of sequence 8 then returns 1.
        for (int i = 0; i < 3; i++) FastLib.capture(frame, 16, 8, 7, Surface.ROTATION_90, i == 0 ? 1 : 0);
        assertEquals(1, FastLib.capture(frame, 16, 8, 8, Surface.ROTATION_90, 1));
        FastLib.disableServiceStore();
        // While the service store is disabled, store also replies "-", even with shots waiting.
        assertEquals("-", FastLib.store(2));
        FastLib.enableServiceStore();
        // A stored reply is one digit followed by the file's path, here the first file of sequence
        // 7.
        assertEquals("2" + root + "/7/00001.jpg", FastLib.store(2));
        // A directory where 00002.jpg would go makes that write fail, and the reply is 0 followed
        // by 2.
        assertTrue(new File(root, "7/00002.jpg").mkdirs());
        assertEquals("02", FastLib.store(2));
        FastLib.purgeOne();
        // After purgeOne numbering goes on at 00003, so a number is not reused after a failure.
        assertEquals("1" + root + "/7/00003.jpg", FastLib.store(2));
        assertTrue(new File(root, "8").createNewFile());
        // A file holding sequence 8's folder name fails the store with "01"; the shot stays
        // counted and is stored as 8/00001.jpg once the file is gone.
        assertEquals("01", FastLib.store(2));
        assertEquals(1, FastLib.getShots());
        assertTrue(new File(root, "8").delete());
        assertEquals("1" + root + "/8/00001.jpg", FastLib.store(2));
    }

    @Test
    public void portraitHoldTurnsSavedFramesAndTheTopLeftCornerFollows() throws Exception {
        MainActivity main = start(1);
        tilt(9.8f, 0, 0);
        // Gravity along y last; the saved frame comes out 240 wide and 320 high.
        tilt(0, 9.8f, 0);
        burst(main, 1);
        finish(startSave());
        Bitmap saved = decode(new File(folder, main.sequenceStart + "/00001.jpg"));
        assertEquals(240, saved.getWidth());
        assertEquals(320, saved.getHeight());
        // orientation 0, 90, 180, 270, unknown -> rotation for the back and the front camera
        int[][] backFront = {{0, 0, 2}, {90, 3, 3}, {180, 2, 0}, {270, 1, 1}, {-2, 1, 1}};
        for (int[] row : backFront) {
            assertEquals(row[1], main.cameraPreview.computeRotation(row[0], Surface.ROTATION_90, false));
            assertEquals(row[2], main.cameraPreview.computeRotation(row[0], Surface.ROTATION_90, true));
        }
        // a 32x16 frame whose top-left 8x8 is white; where that corner lands after each turn
        byte[] frame = new byte[32 * 16 * 3 / 2];
        // Chroma bytes of 128 carry no colour, and luma 235 in the top-left 8x8 block makes that
        // corner white against the black rest.
        Arrays.fill(frame, 32 * 16, frame.length, (byte) 128);
        for (int y = 0; y < 8; y++) Arrays.fill(frame, y * 32, y * 32 + 8, (byte) 235);
        int[][] corner = {{Surface.ROTATION_90, 2, 2}, {Surface.ROTATION_0, 13, 2}, {Surface.ROTATION_270, 29, 13},
            {Surface.ROTATION_180, 2, 29}};
        for (int[] turn : corner) {
            // Sequence number and rotation are both turn[0], so each turn starts its own sequence
            // folder.
            FastLib.capture(frame, 32, 16, turn[0], turn[0], 1);
            // The reply's first character is its digit; the rest is the saved path.
            saved = decode(new File(FastLib.store(2).substring(1)));
            // ROTATION_90 and ROTATION_270 are odd and keep the 32-wide shape; ROTATION_0 and
            // ROTATION_180 are turned to 16 wide.
            assertEquals(turn[0] % 2 == 1 ? 32 : 16, saved.getWidth());
            // The low byte of the pixel is its blue channel; over 200 means the white corner
            // landed at that point.
            assertTrue((saved.getPixel(turn[1], turn[2]) & 0xff) > 200);
        }
    }

    @Test
    public void accelerometerAnglesFallIntoQuarterTurns() {
        MainActivity main = start(1);
        float[][] gravity = {{-9.8f, 0, 0}, {0, -9.8f, 0}, {9.8f, 0, 0}, {-6.9f, 7.1f, 0}, {-7.1f, 6.9f, 0}, {0, 0, 9.8f}};
        // Worked numbers at the boundary: (-6.9, 7.1) falls into 0 and (-7.1, 6.9) into 90, so
        // those two quarters split where x and y are equal in size; gravity along z gives -2.
        int[] bucket = {90, 180, 270, 0, 90, -2};
        for (int i = 0; i < gravity.length; i++) {
            tilt(gravity[i][0], gravity[i][1], gravity[i][2]);
            assertEquals(bucket[i], main.cameraPreview.deviceOrientation);
        }
    }

    @Test
    public void memoryCapRefusesFramesWithoutToast() {
        ShadowSystemProperties.override("dalvik.vm.heapsize", "16m");
        MainActivity main = start(1);
        touch(main.captureButton, MotionEvent.ACTION_DOWN);
        frames(main, 1);
        // With a 16 MB heap setting the first frame moves the progress bar to 16.
        assertEquals(16, main.progressBar.getProgress());
        ShadowSystemProperties.override("dalvik.vm.heapsize", "100000m");
        main = start(1);
        touch(main.captureButton, MotionEvent.ACTION_DOWN);
        // With the large heap, setShots(512) still refuses the next frame: no shot is kept, the
        // buffer is added again, and unlike a full heap no toast is shown.
        main.cameraPreview.setShots(512);
        frames(main, 1);
        assertEquals(0, FastLib.getShots());
        assertEquals(1, queued(main));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewSizeComesFromTheStoredIndex() {
        Camera.Parameters params = Camera.open(0).getParameters();
        // Adds 1280x720 to camera 0's supported preview sizes before start.
        shadowOf(params).addSupportedPreviewSize(1280, 720);
        MainActivity main = start(1);
        assertEquals(640, main.cameraPreview.previewSize.width);
        // The callback buffer holds one 640x480 frame at 3/2 bytes per pixel.
        assertEquals(640 * 480 * 3 / 2, main.cameraPreview.callbackBuffer.length);
        prefs.edit().putInt("quality", 9).commit();
        // setCamera reads the stored index again: 9 picks 1280 wide and 0 picks 320 wide.
        main.cameraPreview.setCamera(main.camera, main.cameraParams);
        assertEquals(1280, main.cameraPreview.previewSize.width);
        prefs.edit().putInt("quality", 0).commit();
        main.cameraPreview.setCamera(main.camera, main.cameraParams);
        assertEquals(320, main.camera.getParameters().getPreviewSize().width);
    }
}
