/*
 * Does nothing on selection. The dialog reads the spinner's chosen index only when settings are
 * saved.
 */
package com.zenmerex.fastcam;

import android.view.View;
import android.widget.AdapterView;

class ResolutionItemListener implements AdapterView.OnItemSelectedListener {

    final GifSettingsDialog dialog;

    ResolutionItemListener(GifSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View view, int i, long l) {}

    @Override
    public void onNothingSelected(AdapterView adapterView) {}
}
