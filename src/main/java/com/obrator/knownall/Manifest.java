/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.obrator.knownall;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.obrator.knownall.permission.JPUSH_MESSAGE";
    }
}
