/*
 * Stand-in for Google Play services (sign-in service), which cannot be had here. Not the real
 * library: only the members this app and google-api-client-android call, doing the plainest work.
 */
package com.google.android.gms.common.api;

/** An OAuth 2.0 scope asked for at sign-in. */
public class Scope {
    /**
     * The URI is dropped; Play services' Scope keeps it.
     */
    public Scope(String scopeUri) {
    }
}
