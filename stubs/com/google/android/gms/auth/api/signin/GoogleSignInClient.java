/*
 * Stand-in for Google Play services (sign-in service), which cannot be had here. Not the real
 * library: only the members this app and google-api-client-android call, doing the plainest work.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Starts the account chooser. Its result Intent names the chosen account under
 * AccountManager.KEY_ACCOUNT_NAME; sign-out and revoke complete at once.
 */
public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        return Task.forResult(null);
    }

    public Task<Void> revokeAccess() {
        // Revokes nothing, while Play services withdraws the scopes the app was granted.
        return Task.forResult(null);
    }
}
