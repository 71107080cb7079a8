// Stand-in for Play services sign-in (play-services-auth): the sign-in service needs Play services on a
// device. Here the last signed-in account and its granted scopes are kept by SignInStore, the sign-in screen
// is SignInHubActivity, and its result comes back through the activity result. Only the members called here.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInStore;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    /**
     * The last signed-in account with the scopes it granted, or a placeholder account with none granted.
     */
    public static GoogleSignInAccount getAccountForScopes(Context context, Scope scope, Scope... scopes) {
        String email = SignInStore.lastSignedInAccount(context);
        Set<Scope> granted = new HashSet<>();
        if (email != null) {
            for (String uri : SignInStore.grantedScopes(context, email)) granted.add(new Scope(uri));
        }
        return new GoogleSignInAccount(email, granted);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /**
     * Reads the sign-in screen's result: the account it signed in, or the status it failed with.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Task.forException(new ApiException(GoogleSignInStatusCodes.INTERNAL_ERROR, "no sign-in result"));
        }
        String email = data.getStringExtra(SignInHubActivity.EXTRA_ACCOUNT);
        if (email == null) {
            int status = data.getIntExtra(SignInHubActivity.EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_FAILED);
            return Task.forException(new ApiException(status, "sign-in not completed"));
        }
        Set<Scope> granted = new HashSet<>();
        for (String uri : data.getStringArrayListExtra(SignInHubActivity.EXTRA_SCOPES)) granted.add(new Scope(uri));
        return Task.forResult(new GoogleSignInAccount(email, granted));
    }
}
