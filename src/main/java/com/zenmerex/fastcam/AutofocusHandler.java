/*
 * Receives the autofocus-done message and asks MainActivity to reset its focus, holding the
 * activity weakly so queued messages do not keep it alive.
 */
package com.zenmerex.fastcam;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class AutofocusHandler extends Handler {

    private final WeakReference<MainActivity> activityRef;

    AutofocusHandler(MainActivity activity) {
        activityRef = new WeakReference<MainActivity>(activity);
    }

    @Override 
    public void handleMessage(Message msg) {
        MainActivity activity;
        // Drops the message once the activity is gone.
        if (activityRef == null || (activity = activityRef.get()) == null)
            return;

        switch(msg.what) {
            // autofocus finished
            case 22999:
                Log.d("MESSAGE", "AUTOFOCUS_DONE");
                activity.resetFocus();
                break;

            default:
                break;
        }
    } 
}
