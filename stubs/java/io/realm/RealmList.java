/*
 * Stand-in for Realm Java 5.x (io.realm.RealmList): a list field of a model. Unmanaged it is a
 * plain list; once its owner is stored, adding an unmanaged object copies it into the store, as
 * the real library does.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    transient boolean managed;

    public RealmList() {
    }

    @Override
    public boolean add(E object) {
        return super.add(managed ? Realm.store(object) : object);
    }

    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(0);
    }
}
