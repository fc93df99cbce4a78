/*
 * Reports an upgrade click in the fragment to its host as onStateChanged(false) and marks the
 * click handled; without a listener it does nothing else.
 */
package com.zenmerex.fastcam;

import android.preference.Preference;

class UpgradeClickListener implements Preference.OnPreferenceClickListener {

    final ResolutionPrefsFragment fragment;

    UpgradeClickListener(ResolutionPrefsFragment frag) {
        fragment = frag;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (fragment.listener != null)
            fragment.listener.onStateChanged(false);

        return true;
    }
}
