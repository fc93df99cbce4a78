/*
 * Slider callback for ResolutionPrefsFragment: each in-range move shows and saves the matching
 * index, and a drag ending without an unlock pulls the top index back one and signals a restricted
 * state to the host.
 */
package com.zenmerex.fastcam;

import android.util.Log;

import com.zenmerex.fastcam.billing.BillingManager;

class ResolutionSeekListener implements ProgressListener {
    final ResolutionPrefsFragment fragment;

    ResolutionSeekListener(ResolutionPrefsFragment frag) {
        fragment = frag;
    }

    public void onProgress(int progress) {
        Log.d("PREF", "Progress changed" + progress);

        // Positions outside 0 to length minus one show a placeholder and leave the saved index and
        // quality alone.
        if (progress > fragment.resolutions.length - 1) { 
            fragment.qualityPref.setLabel("+000");
        }
        else if (progress < 0) {
            fragment.qualityPref.setLabel("-000");
        }
        else {
            fragment.qualityPref.setLabel(fragment.resolutions[progress]);
            if (fragment.cameraNumber == 0) {
                fragment.prefs.edit().putInt("quality", progress).commit();
            }
            else {
                fragment.prefs.edit().putInt("quality_" + fragment.cameraNumber, progress).commit();
            }
            fragment.quality = progress;
        }
    }

    public void onDone() {
        // With 4 resolutions an index of 3 passes 3 > 2, drops to 2, is saved and shown, and the
        // host gets onStateChanged(true); a list of one is never capped.
        if (!BillingManager.isUnlocked() && 
                fragment.resolutions.length != 1 && 
                fragment.quality > fragment.resolutions.length - 2) {
            fragment.quality--;
            fragment.qualityPref.setLabel(fragment.resolutions[fragment.quality]);
            if (fragment.cameraNumber == 0) {
                fragment.prefs.edit().putInt("quality", fragment.quality).commit();
            }
            else {
                fragment.prefs.edit().putInt("quality_" + fragment.cameraNumber, fragment.quality).commit();
            }
            fragment.qualityPref.setProgress(fragment.quality);

            if (fragment.listener != null)
                fragment.listener.onStateChanged(true);
        }
    }
}
