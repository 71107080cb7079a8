// Stand-in for Play services sign-in (play-services-auth): the options of a sign-in request, only the
// members called here.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignInOptions {
    /**
     * Only the openid scope here; the library's default also requests profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(Collections.singleton(new Scope("openid")), false);

    private final Set<Scope> scopes;
    private final boolean emailRequested;

    private GoogleSignInOptions(Set<Scope> scopes, boolean emailRequested) {
        this.scopes = Collections.unmodifiableSet(scopes);
        this.emailRequested = emailRequested;
    }

    public Set<Scope> getScopes() {
        return scopes;
    }

    public boolean isEmailRequested() {
        return emailRequested;
    }

    public static final class Builder {
        private final Set<Scope> scopes;
        private boolean emailRequested;

        public Builder(GoogleSignInOptions options) {
            scopes = new LinkedHashSet<>(options.scopes);
            emailRequested = options.emailRequested;
        }

        public Builder requestEmail() {
            // Only a flag here; the library's requestEmail also adds the email scope.
            emailRequested = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            this.scopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, emailRequested);
        }
    }
}
