/*
 * Stand-in for Realm's RealmResults (see Realm.java in this folder): a list of the objects found,
 * and deleteAllFromRealm.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * A fixed list of copies, unlike Realm's live results, which follow later changes to stored
 * objects.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object> primaryKeys;
    private final List<E> objects;

    RealmResults(Realm realm, Class<E> clazz, List<Object> primaryKeys, List<E> objects) {
        this.realm = realm;
        this.clazz = clazz;
        this.primaryKeys = primaryKeys;
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        for (Object key : primaryKeys) {
            realm.table(clazz).remove(key);
        }
        boolean deleted = !objects.isEmpty();
        primaryKeys.clear();
        objects.clear();
        return deleted;
    }
}
