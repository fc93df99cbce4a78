/*
 * Starts crash reporting as the application is created, before any activity runs, so crashes from
 * the first screen on are caught; AppInitializer later replaces the report sender.
 */
package com.zenmerex.fastcam;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * The app's Application (named in the manifest). Starts ACRA, which mails crash reports to the
 * feedback address (the same as R.string.email_address).
 */
@ReportsCrashes(formKey = "", mailTo = "fastcam@example.com")
public class FastCamApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ACRA.init(this);
    }
}
