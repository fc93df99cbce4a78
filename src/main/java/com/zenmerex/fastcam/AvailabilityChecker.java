/*
 * Checks the external storage state and, on request, warns the user with a long toast; only the
 * plain mounted state counts, so storage mounted read-only also returns false.
 */
package com.zenmerex.fastcam;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

/**
 * Asked before capture and GIF or video creation: they need external storage that is mounted and
 * writable.
 */
class AvailabilityChecker {

    /**
     * With showToast, the user is told when the storage is missing.
     */
    static boolean isAvailable(boolean showToast, Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return true;
        if (showToast) {
            Toast.makeText(context, "SD card is not available.\nPlease insert or mount it.", Toast.LENGTH_LONG).show();
        }
        return false;
    }
}
