/*
 * Sends the page's JavaScript console messages to logcat with their line and source. Returning
 * true marks each message as handled by the client.
 */
package com.zenmerex.fastcam;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

class GifWebChromeClient extends WebChromeClient {

    final GifWebView webView;

    GifWebChromeClient(GifWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        Log.d("MyApplication", cm.message() + " -- From line " +
                cm.lineNumber() + " of " + cm.sourceId());
        return true;
    }
}
