/*
 * Stand-in for Google Play services (sign-in service), which cannot be had here. Not the real
 * library: only the members this app and google-api-client-android call, doing the plainest work.
 */
package com.google.android.gms.auth;

import android.content.Context;

/**
 * Hands out an access token for a signed-in account. The token names the account and the scope,
 * which is all the local Drive replacement checks.
 */
public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("No account selected");
        }
        // Unlike Play services' opaque token, this is accountName, a colon, then scope.
        return accountName + ":" + scope;
    }

    public static void clearToken(Context context, String token) {
    }
}
