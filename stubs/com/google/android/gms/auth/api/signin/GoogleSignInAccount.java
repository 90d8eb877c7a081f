/*
 * Stand-in for Google Play services (sign-in service), which cannot be had here. Not the real
 * library: only the members this app and google-api-client-android call, doing the plainest work.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

/** The Google account the user chose; its name is its e-mail address. */
public class GoogleSignInAccount {
    static final String ACCOUNT_TYPE = "com.google";

    private final String mEmail;

    GoogleSignInAccount(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }

    public Account getAccount() {
        return new Account(mEmail, ACCOUNT_TYPE);
    }
}
