/*
 * Forwards a click on the licenses preference to PrefsActivity.showLicenses and consumes it, so
 * the preference runs no default action of its own.
 */
package com.zenmerex.fastcam;

import android.preference.Preference;

/**
 * Shows the licenses screen. Returning true marks the click as handled.
 */
class PrefsLicensesClickListener implements Preference.OnPreferenceClickListener {
    final PrefsActivity activity;

    PrefsLicensesClickListener(PrefsActivity act) {
        activity = act;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.showLicenses();

        return true;
    }
}
