/*
 * Stand-in for Google Play services' sign-in options (com.google.android.gms.auth.api.signin), which
 * can't be had here: the builder keeps the scopes and the server client id that were requested.
 */
package com.google.android.gms.auth.api.signin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    /**
     * In this stub the default options hold only the openid scope, whereas Play services'
     * DEFAULT_SIGN_IN also requests the basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(Collections.singleton("openid"), null);

    final ArrayList<String> scopes;
    final String serverClientId;

    private GoogleSignInOptions(Set<String> scopes, String serverClientId) {
        this.scopes = new ArrayList<>(scopes);
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private final Set<String> scopes;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            scopes = new LinkedHashSet<>(options.scopes);
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            scopes.add("email");
            return this;
        }

        public Builder requestId() {
            scopes.add("openid");
            return this;
        }

        public Builder requestProfile() {
            scopes.add("profile");
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, serverClientId);
        }
    }
}
