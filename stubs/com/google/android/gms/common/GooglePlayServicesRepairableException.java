// Stand-in for Play services' exception (not served here): Play services need the user's repair.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
