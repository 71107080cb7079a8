// Stand-in for Play services sign-in (play-services-auth): a signed-in account and the scopes it granted,
// only the members called here.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;

public final class GoogleSignInAccount {
    static final String ACCOUNT_TYPE = "com.google";

    private final String email;
    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(String email, Set<Scope> grantedScopes) {
        this.email = email;
        this.grantedScopes = Collections.unmodifiableSet(grantedScopes);
    }

    public String getEmail() {
        return email;
    }

    /** The device account, or null for the placeholder given when nobody has signed in. */
    public Account getAccount() {
        return email == null ? null : new Account(email, ACCOUNT_TYPE);
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
