/*
 * Callbacks a host activity implements for ResolutionPrefsFragment's state, licenses and about
 * requests.
 */
package com.zenmerex.fastcam;

public interface PrefsFragmentListener {
    public void onStateChanged(boolean restricted);
    public void onLicensesRequested();
    public void onAboutRequested();
}
