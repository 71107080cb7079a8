/*
 * Stand-in for Realm's RealmObject (see Realm.java in this folder): base class of the model classes.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {
}
