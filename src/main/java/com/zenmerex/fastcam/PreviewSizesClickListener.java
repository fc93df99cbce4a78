/*
 * Opens PrefsFragmentActivity with the camera's supported preview sizes as "WxH" strings, ordered
 * by SizeComparator, plus the current camera index from MainActivity.
 */
package com.zenmerex.fastcam;

import android.content.Intent;
import android.hardware.Camera;
import android.util.Log;
import android.view.View;

import java.util.Collections;
import java.util.List;

class PreviewSizesClickListener implements View.OnClickListener {
        final MainActivity activity;

        PreviewSizesClickListener(MainActivity activity) {

            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity.context, PrefsFragmentActivity.class);

            // Without camera parameters or a camera there are no sizes to offer, so the click does
            // nothing.
            if (activity.cameraParams == null || activity.camera == null) {
                return;
            }

            List<Camera.Size> sizes = activity.cameraParams.getSupportedPreviewSizes();
            // Sorts the list returned by the parameters before turning it into strings.
            Collections.sort(sizes, new SizeComparator());

            String[] resolutions = new String[sizes.size()];

            for (int i = 0; i < sizes.size(); i++) {
                resolutions[i] = sizes.get(i).width + "x" + sizes.get(i).height;
            }

            Log.d("com.zenmerex.fastcam", "CAMERA: " + MainActivity.cameraIndex);
            intent.putExtra("resolutions", resolutions);
            intent.putExtra("cameraNumber", MainActivity.cameraIndex);

            activity.startActivity(intent);
        }
    }
