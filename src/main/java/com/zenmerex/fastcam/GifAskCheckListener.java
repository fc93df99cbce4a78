/*
 * Saves a checkbox change into shared preferences under the key askGifDelte as the inverse of the
 * checked state: checking writes false, unchecking writes true, and commit writes synchronously.
 */
package com.zenmerex.fastcam;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class GifAskCheckListener implements CompoundButton.OnCheckedChangeListener {
	
	final GIFActivity activity;
	private final SharedPreferences preferences;

	GifAskCheckListener(GIFActivity activity, SharedPreferences preferences){
		this.activity = activity;
		this.preferences = preferences;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		preferences.edit().putBoolean("askGifDelte", !isChecked).commit();
	}
	
}
