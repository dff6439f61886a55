package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception when the services need repair.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
