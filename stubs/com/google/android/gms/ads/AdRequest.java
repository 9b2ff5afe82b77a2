/* Stand-in for the Google Mobile Ads SDK, which no registry serves here: no ad is ever loaded or shown. */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
