/*
 * Checks that the app's launch intent opens MainActivity and that, on a device with one camera and
 * mounted storage, a full start leaves an open camera, the preview as the first child of its
 * frame, a shot counter of 0 and, while billing is not unlocked, an ad view in the ad layout.
 */
package com.zenmerex.fastcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.zenmerex.fastcam.billing.BillingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsMainActivityWithCameraPreviewCounterAndAd() {
        Application app = RuntimeEnvironment.getApplication();
        // The camera feature, one camera info and mounted storage are all set before the activity
        // is built, since setup runs create through resume in one call.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(main.camera != null);
        FrameLayout container = (FrameLayout) main.findViewById(R.id.camera_preview);
        assertSame(main.cameraPreview, container.getChildAt(0));
        assertEquals("0", main.shotsLabel.getText().toString());
        assertTrue(!BillingManager.isUnlocked());
        assertTrue(((LinearLayout) main.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
    }
}
