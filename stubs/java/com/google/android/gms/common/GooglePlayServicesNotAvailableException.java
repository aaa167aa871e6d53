// Stand-in for Google Play services (not available here): declared by AdvertisingIdClient, never thrown.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
