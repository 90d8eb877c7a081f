/*
 * Stand-in for Google Play services (sign-in service), which cannot be had here. Not the real
 * library: only the members this app and google-api-client-android call, doing the plainest work.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent mIntent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent == null ? null : new Intent(mIntent);
    }
}
