// Stand-in for Play services auth (play-services-auth-base): the token service that google-api-client-android's
// GoogleAccountCredential asks for an OAuth2 access token. Tokens are issued by the sign-in stand-in
// (SignInStore) to an account that signed in and granted every scope asked; otherwise the user must sign in
// first (UserRecoverableAuthException with the sign-in screen's intent). Only the members called.
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.SignInStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GoogleAuthUtil {
    private static final String OAUTH2_PREFIX = "oauth2:";

    private GoogleAuthUtil() {
    }

    /** scope is "oauth2:" followed by space-separated scope URIs. */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (!scope.startsWith(OAUTH2_PREFIX)) throw new GoogleAuthException("BadUsername: unknown scope form " + scope);
        List<String> scopes = new ArrayList<>(Arrays.asList(scope.substring(OAUTH2_PREFIX.length()).trim().split(" +")));
        String token = SignInStore.token(context, accountName, scopes);
        if (token == null) {
            Intent signIn = new Intent(context, SignInHubActivity.class).putStringArrayListExtra(SignInHubActivity.EXTRA_SCOPES, new ArrayList<>(scopes));
            throw new UserRecoverableAuthException("NeedPermission", signIn);
        }
        return token;
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        SignInStore.clearToken(context, token);
    }
}
