/*
 * Saves the checkbox state under the "askGifDelte" key in the given SharedPreferences, stored
 * inverted: checking the box writes false and unchecking it writes true.
 */
package com.zenmerex.fastcam;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

final class AskDeleteCheckListener implements CompoundButton.OnCheckedChangeListener {
    final GIFActivity activity;
    private final SharedPreferences prefs;
    
    AskDeleteCheckListener(final GIFActivity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
        // commit() writes synchronously, so the inverted value is already saved when this listener
        // returns.
        prefs.edit().putBoolean("askGifDelte", !isChecked).commit();
    }
}
