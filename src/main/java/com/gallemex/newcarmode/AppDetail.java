/*
 * Holds one app row's label, package name, icon and an enabled flag that the list adapter keeps as
 * "1" or "0".
 */
package com.gallemex.newcarmode;

import android.graphics.drawable.Drawable;

public class AppDetail {
    CharSequence label;
    CharSequence name;
    Drawable icon;
    CharSequence enabled;

    public AppDetail(CharSequence label, CharSequence name, Drawable icon, CharSequence enabled) {
        this.label = label;
        this.name = name;
        this.icon = icon;
        this.enabled = enabled;
    }

}
