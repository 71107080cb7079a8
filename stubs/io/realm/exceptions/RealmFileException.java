/*
 * Stand-in for Realm's RealmFileException (see io/realm/Realm.java): a Realm file that cannot be
 * opened, e.g. with the wrong key.
 */
package io.realm.exceptions;

public class RealmFileException extends RuntimeException {
    public RealmFileException(String message) {
        super(message);
    }

    public RealmFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
