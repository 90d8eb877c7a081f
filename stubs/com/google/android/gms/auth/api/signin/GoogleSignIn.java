/*
 * Stand-in for Google Play services (sign-in service), which cannot be had here. Not the real
 * library: only the members this app and google-api-client-android call, doing the plainest work.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** Succeeds with the account the sign-in result names, and fails when it names none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = (data == null) ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null || name.isEmpty()) {
            // Fails with a plain Exception, where Play services fails with an ApiException
            // carrying a status code.
            return Task.forException(new Exception("No account was chosen"));
        }
        return Task.forResult(new GoogleSignInAccount(name));
    }
}
