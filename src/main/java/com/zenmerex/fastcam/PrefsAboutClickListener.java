/*
 * Forwards a click on the about preference to PrefsActivity.showAbout and consumes it, so the
 * preference runs no default action of its own.
 */
package com.zenmerex.fastcam;

import android.preference.Preference;

/**
 * Shows the about screen. Returning true marks the click as handled.
 */
class PrefsAboutClickListener implements Preference.OnPreferenceClickListener {
    final PrefsActivity activity;

    PrefsAboutClickListener(PrefsActivity act) {
        activity = act;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.showAbout();

        return true;
    }
}
