// Part of the stand-in for Play services sign-in (play-services-auth): the sign-in service's own record of
// the last signed-in account, the scopes each account granted and the access tokens issued, kept in the
// app's preferences (on a device Play services keeps them).
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class SignInStore {
    private static final String PREFERENCES = "play-services-sign-in";
    private static final String LAST_ACCOUNT = "last_account";

    private SignInStore() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String lastSignedInAccount(Context context) {
        return preferences(context).getString(LAST_ACCOUNT, null);
    }

    public static Set<String> grantedScopes(Context context, String account) {
        return new HashSet<>(preferences(context).getStringSet("scopes:" + account, new HashSet<>()));
    }

    public static void signIn(Context context, String account, Collection<String> scopes) {
        Set<String> granted = grantedScopes(context, account);
        granted.addAll(scopes);
        preferences(context).edit()
                .putString(LAST_ACCOUNT, account)
                .putStringSet("scopes:" + account, granted)
                .commit();
    }

    /** The account's current token for these scopes, issued on first use; null when a scope is not granted. */
    public static synchronized String token(Context context, String account, Collection<String> scopes) {
        if (account == null || !grantedScopes(context, account).containsAll(scopes)) return null;
        String key = "token:" + account + ":" + String.join(" ", scopes);
        String token = preferences(context).getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences(context).edit().putString(key, token).putString("owner:" + token, key).commit();
        }
        return token;
    }

    public static synchronized void clearToken(Context context, String token) {
        String key = preferences(context).getString("owner:" + token, null);
        if (key != null) preferences(context).edit().remove(key).remove("owner:" + token).commit();
    }
}
