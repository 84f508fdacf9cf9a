/*
 * Holds one drawer row's title and the icon DrawerAdapter draws left of it.
 */
package com.zenvilio.brand.activities;

import android.graphics.drawable.Drawable;

public final class DrawerItem {

    String title;
    Drawable icon;

    public DrawerItem(String title, Drawable icon) {
        this.title=title;
        this.icon=icon;
    }
}
