/*
 * Holds the name of the Android permission for installing packages as a string constant.
 */
package com.galtelio.mailbox;

public final class Manifest {
    public static final class permission {
        public static final String INSTALL_PACKAGES = "android.permission.INSTALL_PACKAGES";
    }
}
