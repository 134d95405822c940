/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.linecorp.LGPTT;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.linecorp.LGPTT.permission.C2D_MESSAGE";
    }
}
