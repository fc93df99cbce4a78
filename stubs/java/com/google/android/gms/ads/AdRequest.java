// Stand-in for com.google.android.gms.ads.AdRequest of Google Play services ads (not served).
package com.google.android.gms.ads;

/**
 * A request for an ad; it carries no targeting here.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds a plain request.
     */
    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
