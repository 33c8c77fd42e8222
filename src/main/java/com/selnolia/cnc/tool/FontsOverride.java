package com.selnolia.cnc.tool;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Replaces one of the default typefaces of android.graphics.Typeface (such as "MONOSPACE" or
 * "SERIF") by a font from the assets, so that views using it show that font.
 */
public class FontsOverride {

    private static final String TAG = "FontsOverride";

    private FontsOverride() {
    }

    /**
     * @param staticTypefaceFieldName the name of the static Typeface field to replace
     * @param fontAssetName           the font's path in the assets, e.g. "fonts/a.otf"
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName,
                                      String fontAssetName) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            replaceFont(staticTypefaceFieldName, typeface);
        } catch (Throwable e) {
            // A missing font, an unknown field or a final field that refuses the new value leaves
            // the default typeface in place.
            Log.w(TAG, "cannot replace " + staticTypefaceFieldName + " by " + fontAssetName, e);
        }
    }

    private static void replaceFont(String staticTypefaceFieldName, Typeface newTypeface)
            throws NoSuchFieldException, IllegalAccessException {
        Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
        field.setAccessible(true);
        field.set(null, newTypeface);
    }
}
