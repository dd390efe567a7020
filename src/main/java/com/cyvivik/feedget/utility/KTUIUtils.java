package com.cyvivik.feedget.utility;

import android.content.Context;

import com.pelrolor.R;

import java.lang.reflect.Field;

public class KTUIUtils {
    /**
     * The density is cached from the first context that is passed, so later calls ignore their
     * context's metrics.
     */
    private static float sScale = 0;

    /**
     * Transform DIP unit to pixels unit depending on the resources linked with
     * the given context
     *
     * @param context Context for getting the resources
     * @param dip     Size in DIP unit
     * @return Size in pixels unit
     */
    public static int dipToPixels(final Context context, final int dip) {
        if (sScale == 0) {
            sScale = context.getResources().getDisplayMetrics().density;
        }
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dip at density
        // 1.5 gives 15 px.
        return (int) (dip * sScale + 0.5f);
    }

    public static int getPlatformVersion() {
        int ret;
        try {
            Class<?> buildClass = Class.forName("android.os.Build$VERSION");
            Field codenames = buildClass.getField("SDK_INT");
            // SDK_INT is static, so the object passed to getInt is ignored.
            ret = codenames.getInt(codenames);
        } catch (Exception e) {
            try {
                // Falls back to the older string field SDK when SDK_INT cannot be read.
                Class<?> buildClass = Class.forName("android.os.Build$VERSION");
                Field codenames = buildClass.getField("SDK");
                String codes = (String) codenames.get(codenames);
                ret = Integer.parseInt(codes);
            } catch (Exception e1) {
                // Returns -1 when neither field can be read.
                ret = -1;
            }
        }
        return ret;
    }

    public static boolean isTablet(Context context) {
        // Returns false when there is no context or no resources, instead of throwing.
        return (context != null && context.getResources() != null) ? context.getResources().getBoolean(R.bool.is_large_screen) : false;
    }
}
