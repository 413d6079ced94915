// Stand-in for Google Play services' ConnectionResult (the Play services app and its library
// are not to be had here): only the status code that the app compares against.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
