// Stand-in for Play services sign-in (play-services-auth): the real sign-in service needs Play services on a
// device; this and the classes beside it are a plain sign-in service of the members called here.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInStatusCodes {
    public static final int INTERNAL_ERROR = 8;
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }
}
