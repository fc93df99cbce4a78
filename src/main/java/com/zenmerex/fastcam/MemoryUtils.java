/*
 * Reads the heap limit in megabytes that the system grants apps requesting a large heap, via
 * ActivityManager.
 */
package com.zenmerex.fastcam;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {

    @SuppressLint("NewApi")
    public static long getLargeMemoryClass(Context context){
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager.getLargeMemoryClass();
    } 
}
