/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest, which is not served here: only the members
 * MainActivity calls. It requests nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
