/*
 * Billing callback for PrefsFragmentActivity that refreshes its ads when the app becomes unlocked
 * and ignores a lock; any exception from the refresh is caught and printed.
 */
package com.zenmerex.fastcam;

import com.zenmerex.fastcam.billing.BillingCallback;

public class FragmentBillingHelper extends BillingCallback {

    PrefsFragmentActivity activity;

    FragmentBillingHelper(PrefsFragmentActivity act) {
        activity = act;
    }

    @Override
    public void onUnlocked() {
        try {
            activity.refreshAds();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocked() {

    }
}
