// Stand-in for com.google.android.gms.ads.AdView of Google Play services ads (not served). No
// network: a loaded view shows a plain grey placeholder of the banner's size.
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Banner view. It takes the size of its AdSize and shows its placeholder once an ad is loaded.
 */
public class AdView extends TextView {
    private AdSize adSize;
    private String adUnitId;

    public AdView(final Activity activity) {
        super(activity);
        setGravity(Gravity.CENTER);
    }

    public void setAdSize(final AdSize size) {
        // The size can be set again here, whereas the SDK's AdView allows setting it only once.
        adSize = size;
        requestLayout();
    }

    public void setAdUnitId(final String unitId) {
        adUnitId = unitId;
    }

    /**
     * Shows the placeholder in place of an ad for the unit.
     */
    public void loadAd(final AdRequest request) {
        // Nothing checks that the size and unit ID are set, whereas the SDK's loadAd throws
        // IllegalStateException when either is missing.
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setText("Ad");
        setContentDescription("Ad placeholder for " + adUnitId);
    }

    /**
     * Ends the view: its placeholder goes.
     */
    public void destroy() {
        setBackgroundColor(Color.TRANSPARENT);
        setText("");
        setContentDescription(null);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(toPixels(adSize.getWidth()), toPixels(adSize.getHeight()));
    }

    private int toPixels(final int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
