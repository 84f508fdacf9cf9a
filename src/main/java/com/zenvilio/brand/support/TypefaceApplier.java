/*
 * Loads one font from the assets and walks a view tree to set it on each text view it finds.
 */
package com.zenvilio.brand.support;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Sets the app's font on every TextView in a view tree. */
public class TypefaceApplier {

    private final Typeface typeface;

    public TypefaceApplier(AssetManager assets) {
        typeface = Typeface.createFromAsset(assets, "font/vbt_font.ttf");
    }

    public void applyTypefaceToTree(View view) {
        // Buttons and EditTexts extend TextView, so they get the font as well; other leaf views
        // are left alone.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypefaceToTree(group.getChildAt(i));
            }
        }
    }
}
