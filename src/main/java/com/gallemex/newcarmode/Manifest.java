/*
 * Declares one custom permission name string as a constant in nested class permission.
 */
package com.gallemex.newcarmode;

public final class Manifest {
    public static final class permission {
        public static final String CAR_MODE_SERVICE_STATUS_RECEIVED = "com.gallemex.newcarmode.Values.CAR_MODE_SERVICE_STATUS_RECEIVED";
    }
}
