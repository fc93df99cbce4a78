/*
 * Reacts to quality slider moves in PrefsActivity: each in-range position updates the label, is
 * saved under the camera's quality key and becomes the current index. When the drag ends without
 * an unlock, the top resolution is refused by stepping back one, saving and showing that index,
 * and opening the upgrade dialog.
 */
package com.zenmerex.fastcam;

import android.util.Log;

import com.zenmerex.fastcam.billing.BillingManager;

class PrefsQualityListener implements ProgressListener {
    final PrefsActivity activity;

    PrefsQualityListener(PrefsActivity act) {
        activity = act;
    }

    public void onProgress(int progress) {
        Log.d("PREF", "Progress changed" + progress);

        // Out-of-range positions only show a placeholder label and are neither saved nor kept.
        if (progress > activity.resolutions.length - 1) { 
            activity.qualityPref.setLabel("+000");
        }
        else if (progress < 0) {
            activity.qualityPref.setLabel("-000");
        }
        else {
            activity.qualityPref.setLabel(activity.resolutions[progress]);
            // Camera 0 uses the key quality, others quality_ plus their number, e.g. quality_1.
            if (activity.cameraNumber == 0) {
                activity.prefs.edit().putInt("quality", progress).commit();
            }
            else {
                activity.prefs.edit().putInt("quality_" + activity.cameraNumber, progress).commit();
            }
            // qualityIndex keeps the last in-range index for onDone.
            activity.qualityIndex = progress;
        }
    }

    public void onDone() {
        // With 5 resolutions index 4 exceeds 3 and falls back to 3; a single resolution is never
        // capped.
        if (!BillingManager.isUnlocked() && 
                activity.resolutions.length != 1 && 
                activity.qualityIndex > activity.resolutions.length - 2) {
            // the highest quality needs the full version: step back one and offer the upgrade
            activity.qualityIndex--;
            activity.qualityPref.setLabel(activity.resolutions[activity.qualityIndex]);
            if (activity.cameraNumber == 0) {
                activity.prefs.edit().putInt("quality", activity.qualityIndex).commit();
            }
            else {
                activity.prefs.edit().putInt("quality_" + activity.cameraNumber, activity.qualityIndex).commit();
            }
            activity.qualityPref.setProgress(activity.qualityIndex);

            activity.billing.showUpgradeDialog(true);
        }
    }
}
