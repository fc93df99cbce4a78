/*
 * Forwards a click on the licenses preference to the fragment's listener and marks the click
 * handled; without a listener it only returns.
 */
package com.zenmerex.fastcam;

import android.preference.Preference;

class LicensesClickListener implements Preference.OnPreferenceClickListener {
    final ResolutionPrefsFragment fragment;

    LicensesClickListener(ResolutionPrefsFragment frag) {
        fragment = frag;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (fragment.listener != null)
            fragment.listener.onLicensesRequested();

        return true;
    }
}
