/*
 * Stand-in for Realm Java 5.x (io.realm.RealmQuery): conditions on a model's String fields, all of
 * which a row must meet. An empty value list in in() matches no row.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<List<String>> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return in(fieldName, new String[]{value});
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        // A null array throws NullPointerException here and an empty one matches no row, while
        // Realm's own in() throws IllegalArgumentException for both.
        fields.add(Realm.field(clazz, fieldName));
        this.values.add(Arrays.asList(values));
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E row : Realm.rows(clazz)) {
            if (matches(row)) {
                found.add(row);
            }
        }
        return new RealmResults<>(realm, found);
    }

    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.first();
    }

    private boolean matches(E row) {
        try {
            for (int i = 0; i < fields.size(); i++) {
                if (!values.get(i).contains(fields.get(i).get(row))) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
