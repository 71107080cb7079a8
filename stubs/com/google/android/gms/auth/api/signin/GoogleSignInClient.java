// Stand-in for Play services sign-in (play-services-auth): hands out the intent of the sign-in screen
// (SignInHubActivity beside it), only the members called here.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

public final class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : options.getScopes()) scopes.add(scope.getScopeUri());
        return new Intent(context, SignInHubActivity.class)
                .putStringArrayListExtra(SignInHubActivity.EXTRA_SCOPES, scopes);
    }
}
