/*
 * Forwards a click on the about preference to the fragment's listener, which the host activity
 * supplies when the fragment is attached.
 */
package com.zenmerex.fastcam;

import android.preference.Preference;

class AboutClickListener implements Preference.OnPreferenceClickListener {
    final ResolutionPrefsFragment fragment;

    AboutClickListener(ResolutionPrefsFragment frag) {
        fragment = frag;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // While no listener is set the click is still reported as handled.
        if (fragment.listener != null)
            fragment.listener.onAboutRequested();
        
        return true;
    }
}
