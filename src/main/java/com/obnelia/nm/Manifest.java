/*
 * Declares the app-specific permission string named for JPush messages.
 */
package com.obnelia.nm;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.obnelia.nm.permission.JPUSH_MESSAGE";
    }
}
