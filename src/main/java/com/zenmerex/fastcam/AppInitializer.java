/*
 * Registers the crash mail sender with ACRA and passes it the application context, so the sender
 * holds no reference to the activity that called init.
 */
package com.zenmerex.fastcam;

import android.content.Context;

import org.acra.ACRA;

/**
 * Start-up wiring run at the end of MainActivity.onCreate.
 */
class AppInitializer {

    /**
     * Makes crash reports go out as a mail draft: CrashMailSender becomes ACRA's only report sender.
     */
    static void init(Context context) {
        ACRA.getErrorReporter().setReportSender(new CrashMailSender(context.getApplicationContext()));
    }
}
