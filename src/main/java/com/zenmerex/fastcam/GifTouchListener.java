/*
 * Consumes move events so the GIF web view cannot be dragged or scrolled. Other touch events pass
 * through to the view.
 */
package com.zenmerex.fastcam;

import android.view.MotionEvent;
import android.view.View;

class GifTouchListener implements View.OnTouchListener {

        final GifWebView webView;

        GifTouchListener(GifWebView webView) {

            this.webView = webView;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return event.getAction() == MotionEvent.ACTION_MOVE;
        }
    }
