// Stand-in for com.google.android.gms.ads.AdSize of Google Play services ads (not served).
package com.google.android.gms.ads;

/**
 * Size of an ad in dp.
 */
public final class AdSize {
    /**
     * Only BANNER is defined; the SDK has more sizes.
     */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
