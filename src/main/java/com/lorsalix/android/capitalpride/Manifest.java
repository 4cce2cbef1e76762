/*
 * Holds the fully qualified name of the app's C2D_MESSAGE permission as a string constant.
 */
package com.lorsalix.android.capitalpride;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lorsalix.android.capitalpride.permission.C2D_MESSAGE";
    }
}
