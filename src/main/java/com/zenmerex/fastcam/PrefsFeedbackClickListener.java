/*
 * Builds a feedback mail intent from PrefsActivity: the app's email address, app name plus
 * Suggestion as subject, and device maker, model, brand and Android release in the body.
 */
package com.zenmerex.fastcam;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;

class PrefsFeedbackClickListener implements Preference.OnPreferenceClickListener {
    final PrefsActivity activity;

    PrefsFeedbackClickListener(PrefsActivity act) {
        activity = act;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // ACTION_SENDTO with a mailto URI targets email apps only.
        Intent Email = new Intent(Intent.ACTION_SENDTO);
        Email.setData(Uri.parse("mailto:" + activity.getString(R.string.email_address)));
        Email.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " Suggestion");
        Email.putExtra(Intent.EXTRA_TEXT,      
                "My device:\n" +
                        Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.BRAND + ")\n" +
                        "Android " + Build.VERSION.RELEASE + "\n\n");
        // If no app can take the intent the error is printed and the click is still handled.
        try {
            activity.startActivity(Email);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
