/*
 * Loads Typefaces from the assets "fonts/" folder and caches each one by its relative path, so
 * repeated requests for the same font reuse one instance.
 */
package com.pelrolor.global;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class AppConfig {

    private final Context context;
    private HashMap<String, Typeface> typefaceCache;

    public AppConfig(Context context) {
        this.context = context;
        typefaceCache = new HashMap<>();
    }

    public Typeface getTypeface(String path) {
        Typeface typeface = typefaceCache.get((path));
        // A null result means this path has not been loaded yet; later calls with the same path
        // skip asset loading.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + path);
            typefaceCache.put(path, typeface);
        }
        return typeface;
    }

}
