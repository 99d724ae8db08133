/*
 * Exposes one custom permission name, scoped to this package, as a string constant.
 */
package com.pelnevex.kdzj4android;

public final class Manifest {
    
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.pelnevex.kdzj4android.permission.JPUSH_MESSAGE";
    }
}
