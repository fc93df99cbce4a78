/*
 * Opens the activity's upgrade dialog, passing false, whenever the preference it is attached to is
 * clicked; the click counts as handled.
 */
package com.zenmerex.fastcam;

import android.preference.Preference;

class PrefsBillingClickListener implements Preference.OnPreferenceClickListener {
    final PrefsActivity activity;

    PrefsBillingClickListener(PrefsActivity act) {
        activity = act;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.billing.showUpgradeDialog(false);

        return true;
    }
}
