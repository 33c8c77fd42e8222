/*
 * Immutable pair of a drawable icon and a flag named priv, both fixed at construction.
 */
package com.selnolia.cnc.bean;

import android.graphics.drawable.Drawable;

public class IconResult {

    private boolean priv;
    private Drawable icon;

    public IconResult(boolean priv, Drawable icon) {
        this.priv = priv;
        this.icon = icon;
    }

    public boolean isPriv() {
        return priv;
    }

    public Drawable getIcon() {
        return icon;
    }
}
