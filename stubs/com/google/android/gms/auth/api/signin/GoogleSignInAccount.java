// Stands in for Google Sign-In's GoogleSignInAccount. The account is known by its e-mail alone,
// which serves as its id and as the ID token FirebaseAuth reads back.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getId() {
        return email;
    }

    public String getIdToken() {
        return email;
    }
}
