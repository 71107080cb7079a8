// Stand-in for Play services auth (play-services-auth-base), called by google-api-client-android's
// GoogleAccountCredential: only the members it uses.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
