/*
 * Stand-in for Google Play services' signed-in account (com.google.android.gms.auth.api.signin),
 * which can't be had here: the account is the extras a sign-in screen returned, and zac() gives
 * them as one JSON object.
 */
package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GoogleSignInAccount {
    private final Bundle extras;

    GoogleSignInAccount(Bundle extras) {
        this.extras = extras;
    }

    public String zac() {
        Map<String, Object> fields = new HashMap<>();
        for (String key : extras.keySet()) {
            fields.put(key, extras.get(key));
        }
        return new JSONObject(fields).toString();
    }
}
