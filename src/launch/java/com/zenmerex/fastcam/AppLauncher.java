/*
 * Runs one Robolectric test as a program: main hands this class to JUnit, and the single test
 * method sets up the shadowed device, drives MainActivity through its lifecycle, fakes the preview
 * surface, and then walks the view tree twice, once for a SurfaceView and once for visible texts,
 * before drawing the decor view into a bitmap. Each device setting is put in place before the
 * activity is built, so its lifecycle calls already see it. The main looper is idled after the
 * lifecycle and again after the surface callbacks, so work those steps post has run before
 * anything is read.
 */
package com.zenmerex.fastcam;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: Robolectric is the host. This launcher does the host's part only: it gives the
 * device a back camera, mounted external storage and a memory class, turns the screen to
 * landscape, starts MainActivity through
 * create, start and resume, tells the preview its surface exists as the window system would, then
 * prints the texts on screen and writes a screenshot of the window to target/app-start.png.
 * Run with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * The exit status is 0 only when the test passed, so a build step can tell success apart;
     * every failure's stack trace goes to standard error first.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as the back-facing camera, and the feature flag below makes
        // the package manager report a camera as well.
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowSystemProperties.override("dalvik.vm.heapsize", "512m");
        // the window system turns the screen to the landscape that MainActivity asks for
        RuntimeEnvironment.setQualifiers("+land");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = controller.create().start().resume().visible().get();
        // Runs the tasks the lifecycle calls posted to the main thread, so the view tree is
        // complete before it is searched.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        SurfaceView preview = findSurface(root);
        if (preview != null) {
            SurfaceHolder holder = preview.getHolder();
            // Robolectric creates no real surface, so every callback registered on the fake holder
            // (a CameraBase adds itself as one in its constructor) is told the surface exists, and
            // then of a change with format 0 and the view's current size.
            for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, preview.getWidth(), preview.getHeight());
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Started " + activity.getTitle() + (preview != null ? ", camera preview shown" : ""));
        printTexts(root);

        // The bitmap takes the decor view's laid-out size, and drawing the root draws every
        // visible child into it.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, so the target folder must already exist,
        // as it does after the Maven compile step.
        File file = new File(System.getProperty("user.dir"), "target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Searches depth-first in child order, the view itself included, and returns the first
     * SurfaceView found, or null when the tree holds none; on null the surface callbacks are
     * skipped and the start line omits the preview.
     */
    private static SurfaceView findSurface(View view) {
        if (view instanceof SurfaceView) return (SurfaceView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SurfaceView found = findSurface(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Prints every non-empty TextView text, buttons included since they are TextViews; a view that
     * is not VISIBLE is skipped together with its whole subtree, so texts inside a hidden group
     * never print.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
