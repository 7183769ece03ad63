/*
 * Stand-in for Google Play services' sign-in entry point (com.google.android.gms.auth.api.signin),
 * which can't be had here. A sign-in screen returns the account as the extras of its result
 * intent; a result without an account id is a cancelled sign-in (status 12501).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra("id")) {
            return Task.forResult(new GoogleSignInAccount(data.getExtras()));
        }
        return Task.forException(new ApiException(SIGN_IN_CANCELLED));
    }
}
