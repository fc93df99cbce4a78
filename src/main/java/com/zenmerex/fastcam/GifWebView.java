/*
 * WebView that shows one image file by loading a generated HTML page whose script creates an image
 * element for the given path. JavaScript is enabled for that script. Caching is off in the
 * settings and in the page's meta tags, and the cache is cleared. Scroll bars are hidden, and
 * GifTouchListener blocks drags.
 */
package com.zenmerex.fastcam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class GifWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public GifWebView(Context context, String path) {
        super(context);

        getSettings().setJavaScriptEnabled(true);
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setAppCacheEnabled(false);

        setWebChromeClient(new GifWebChromeClient(this));

        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setBackgroundColor(Color.BLACK);
        clearCache(true);

        setOnTouchListener(new GifTouchListener(this));

        Log.d("GIF", "Loading: " + path);

        String data =
                "<!DOCTYPE html>\n" +
                        "<html><head><META HTTP-EQUIV=\"CACHE-CONTROL\" CONTENT=\"NO-CACHE\"><META HTTP-EQUIV=\"PRAGMA\" CONTENT=\"NO-CACHE\"> </head>" +
                        "<body style='width: 100%; height: 100%; margin: 0; padding: 0'>" +
                        "<div id='di' style='height: 100%; width: 100%'></div>" +
                        "<script type='text/javascript'>\n" +
                        "di = document.getElementById('di');" +
                        "im = new Image();\n" +
                        "im.onload = function() {\n" +
                        "    var hr = im.height/window.innerHeight; var wr = im.width/window.innerWidth;\n" +
                        "    if (hr > wr) {im.style['min-height'] = '100%'; im.style['max-height'] = '100%'; im.style['max-width'] = '100%';\n" +
                        "    } else {im.style['min-width'] = '100%'; im.style['max-width'] = '100%'; im.style['max-height'] = '100%'; im.style['margin-top'] = (window.innerHeight-im.height)/2 + 'px';}\n" +
                        "    di.style['textAlign'] = 'center'; console.log(hr + ' ' + wr);" +
                        "}\n" +
                        "di.appendChild(im); im.src='" +  path.replace("file://", "") + "';" +
                        "</script>" +
                        "</body></html>\n"
                ;

        Log.d("GIF", "Loading: " + data);
        this.loadDataWithBaseURL("file://" + Environment.getExternalStorageDirectory(), data, "text/html", "utf-8", null);
    }
}
