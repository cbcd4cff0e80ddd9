// Stands in for Google Sign-In's GoogleSignInOptions. The stand-in always gives an ID token and an
// e-mail, so the options only need to exist.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() { }

    public static final class Builder {

        public Builder(GoogleSignInOptions options) { }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
