/*
 * Asks the activity manager for the running services, with Integer.MAX_VALUE lifting the count
 * limit, and matches each one by SaveService's fully qualified class name.
 */
package com.zenmerex.fastcam;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Tells whether SaveService is running.
 */
class ServiceChecker {

    static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (SaveService.class.getName().equals(info.service.getClassName())) return true;
        }
        return false;
    }
}
