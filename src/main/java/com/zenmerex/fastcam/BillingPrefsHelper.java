/*
 * Billing callback for a preference activity: on unlock it removes the upgrade entry from the
 * other category, while a lock changes nothing.
 */
package com.zenmerex.fastcam;

import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.zenmerex.fastcam.billing.BillingCallback;

public class BillingPrefsHelper extends BillingCallback {

    PreferenceActivity activity;

    BillingPrefsHelper(PreferenceActivity act) {
        activity = act;
    }

    @Override
    public void onUnlocked() {
        try {
            PreferenceCategory other = (PreferenceCategory) activity.findPreference("other");
            Preference upgrade = activity.findPreference("upgrade");

            // No upgrade entry, as after an earlier removal, means nothing to do; a missing
            // category fails inside the try and is printed.
            if (upgrade != null) {
                other.removePreference(upgrade);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocked() {}
}
