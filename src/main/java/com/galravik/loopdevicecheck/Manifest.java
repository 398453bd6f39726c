package com.galravik.loopdevicecheck;

/**
 * Wrapper class for AndroidManifest.xml
 */
public final class Manifest {
    /**
     * Permissions wrapper for AndroidManifest.xml
     */
    public static final class permission {
        /**
         * Must match the permission name declared in AndroidManifest.xml, or checks against this
         * constant will not find it.
         */
        public static final String C2D_MESSAGE =
                "com.galravik.loopdevicecheck.permission.C2D_MESSAGE";
    }
}
