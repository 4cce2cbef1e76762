// Stand-in for Google Play services' ConnectionResult: why a client failed to connect (it never does).
package com.google.android.gms.common;

/**
 * No error code or resolution, unlike the Play services class.
 */
public class ConnectionResult {
}
