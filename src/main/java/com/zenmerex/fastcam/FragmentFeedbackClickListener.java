/*
 * Opens a mail composer addressed to the app's feedback address, with the app name plus Suggestion
 * as subject and the device maker, model, brand and Android release prefilled in the body.
 */
package com.zenmerex.fastcam;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;

class FragmentFeedbackClickListener implements Preference.OnPreferenceClickListener {
    final ResolutionPrefsFragment fragment;

    FragmentFeedbackClickListener(ResolutionPrefsFragment frag) {
        fragment = frag;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // ACTION_SENDTO with a mailto URI targets email apps only.
        Intent Email = new Intent(Intent.ACTION_SENDTO);
        Email.setData(Uri.parse("mailto:" + fragment.getString(R.string.email_address)));
        Email.putExtra(Intent.EXTRA_SUBJECT, fragment.getString(R.string.app_name) + " Suggestion");
        Email.putExtra(Intent.EXTRA_TEXT,      
                "My device:\n" +
                        Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.BRAND + ")\n" +
                        "Android " + Build.VERSION.RELEASE + "\n\n");
        // If no app can take the intent the error is printed and the click still counts as
        // handled.
        try {
            fragment.startActivity(Email);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }
}
