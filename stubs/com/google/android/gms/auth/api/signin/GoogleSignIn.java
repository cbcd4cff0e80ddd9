// Stands in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn). There is no
// account picker: whoever plays the sign-in screen answers the launched intent with a result
// intent naming the account's e-mail in EXTRA_EMAIL.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** The action of the intent getSignInIntent() gives. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    /** The extra of the result intent that names the signed-in account's e-mail. */
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.EXTRA_EMAIL";
    // The status code the sign-in API reports when the user backs out (SIGN_IN_CANCELLED)
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() { }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** A completed task: the account the intent names, or an ApiException when it names none. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = (data == null) ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        return Tasks.forResult(new GoogleSignInAccount(email));
    }
}
