/*
 * Holds the app's C2D message permission name as a nested string constant.
 */
package com.pelrolor;

public final class Manifest {
    public static final class permission {
        /**
         * <p>Value: {@code com.pelrolor.permission.C2D_MESSAGE}</p>
         */
        public static final String C2D_MESSAGE = "com.pelrolor.permission.C2D_MESSAGE";
    }
}
