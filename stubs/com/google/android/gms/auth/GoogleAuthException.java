/*
 * Stand-in for Google Play services (sign-in service), which cannot be had here. Not the real
 * library: only the members this app and google-api-client-android call, doing the plainest work.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
