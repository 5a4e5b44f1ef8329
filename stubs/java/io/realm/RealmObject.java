/*
 * Stand-in for Realm Java 5.x (io.realm.RealmObject): the base class of the models the in-memory
 * store keeps. An object is managed once the store holds it; managed objects are the stored rows
 * themselves, so changing their fields inside a transaction changes what is stored.
 */
package io.realm;

public abstract class RealmObject {

    transient boolean managed;
}
