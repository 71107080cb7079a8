/*
 * Stand-in for Realm's RealmQuery (see Realm.java in this folder): equalTo, findFirst and findAll.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Map<String, Object> conditions = new LinkedHashMap<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        boolean found = false;
        // Only the name is checked, unlike Realm, which also rejects a String value for a
        // non-String field; here such a condition matches no row unless the value is null.
        for (Field field : Realm.modelFields(clazz)) {
            if (field.getName().equals(fieldName)) found = true;
        }
        if (!found) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + clazz.getSimpleName() + "'.");
        }
        conditions.put(fieldName, value);
        return this;
    }

    public E findFirst() {
        List<Object> keys = matchingKeys();
        return keys.isEmpty() ? null : Realm.materialize(clazz, realm.table(clazz).get(keys.get(0)));
    }

    public RealmResults<E> findAll() {
        List<Object> keys = matchingKeys();
        List<E> objects = new ArrayList<>();
        for (Object key : keys) {
            objects.add(Realm.materialize(clazz, realm.table(clazz).get(key)));
        }
        return new RealmResults<>(realm, clazz, keys, objects);
    }

    private List<Object> matchingKeys() {
        realm.checkOpen();
        List<Object> keys = new ArrayList<>();
        for (Map.Entry<Object, LinkedHashMap<String, Object>> row : realm.table(clazz).entrySet()) {
            boolean matches = true;
            for (Map.Entry<String, Object> condition : conditions.entrySet()) {
                if (!Objects.equals(row.getValue().get(condition.getKey()), condition.getValue())) matches = false;
            }
            if (matches) keys.add(row.getKey());
        }
        return keys;
    }
}
