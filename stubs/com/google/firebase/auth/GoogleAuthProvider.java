// Stands in for Firebase Authentication's GoogleAuthProvider: makes a credential from a Google ID token.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() { }

    /** The access token is not used. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
