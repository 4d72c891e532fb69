/*
 * Stand-in for the Google Mobile Ads SDK's AdSize, which is not served here: only the member
 * MainActivity uses.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();
}
