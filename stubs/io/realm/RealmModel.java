/*
 * Stand-in for Realm's RealmModel (see Realm.java in this folder): the type of stored objects.
 */
package io.realm;

public interface RealmModel {
}
