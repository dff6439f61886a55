/*
 * Holds the app's custom permission name as a string constant.
 */
package com.bellazo.mmamanager;

public final class Manifest {
    public static final class permission {
public static final String C2D_MESSAGE = "com.bellazo.mmamanager.permission.C2D_MESSAGE";
    }
}
