/*
 * Stand-in for Realm Java 5.x (io.realm.Realm): an in-memory object store, one table of rows per
 * model class, shared by every instance in the process. Rows are kept in the models' own fields
 * (every field that is not static, transient or @Ignore), found by reflection. Storing an object
 * stores a copy of it and of every model it links to, each in its own table; reading out copies
 * again. Writes need a transaction, and one thread writes at a time.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    private static final Map<Class<?>, List<RealmObject>> TABLES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    private static final ReentrantLock WRITE = new ReentrantLock();
    private static boolean initialized;

    private Realm() {
    }

    /**
     * The context is ignored here; Realm throws on a null one.
     */
    public static synchronized void init(Context context) {
        initialized = true;
    }

    public static synchronized Realm getDefaultInstance() {
        if (!initialized) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm();
    }

    /**
     * Re-entrant here, so a nested begin succeeds and needs its own commit, where Realm throws.
     */
    public void beginTransaction() {
        WRITE.lock();
    }

    public void commitTransaction() {
        checkInTransaction();
        WRITE.unlock();
    }

    /**
     * Does nothing here, so the instance stays usable; Realm throws on use after close.
     */
    @Override
    public void close() {
    }

    /**
     * A null object gives null here; Realm throws IllegalArgumentException.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        return store(object);
    }

    /**
     * Unmanaged objects are copied too; Realm throws IllegalArgumentException for them.
     */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        Map<Object, Object> copied = new IdentityHashMap<>();
        synchronized (TABLES) {
            for (E object : objects) {
                copies.add(copy(object, false, copied));
            }
        }
        return copies;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    static <E> E store(E object) {
        checkInTransaction();
        synchronized (TABLES) {
            return copy(object, true, new IdentityHashMap<Object, Object>());
        }
    }

    @SuppressWarnings("unchecked")
    static <E extends RealmObject> List<E> rows(Class<E> clazz) {
        synchronized (TABLES) {
            return new ArrayList<>((List<E>) table(clazz));
        }
    }

    /**
     * Removes a row from its table and from every stored list or link that holds it.
     */
    void delete(RealmObject row) {
        checkInTransaction();
        synchronized (TABLES) {
            removeSame(table(row.getClass()), row);
            row.managed = false;
            try {
                for (List<RealmObject> table : TABLES.values()) {
                    for (RealmObject other : table) {
                        for (Field field : fields(other.getClass())) {
                            Object value = field.get(other);
                            if (value == row) {
                                field.set(other, null);
                            } else if (value instanceof RealmList) {
                                removeSame((List<?>) value, row);
                            }
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    /**
     * Copies a model and the models it links to. Into the store (managed), rows already stored
     * are linked as they are and each new copy is added to its table; out of it, every row is
     * copied. An object met twice is copied once.
     */
    @SuppressWarnings("unchecked")
    private static <E> E copy(E object, boolean managed, Map<Object, Object> copied) {
        if (!(object instanceof RealmObject) || (managed && ((RealmObject) object).managed)) {
            return object;
        }
        if (copied.containsKey(object)) {
            return (E) copied.get(object);
        }
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            RealmObject copy = (RealmObject) constructor.newInstance();
            copied.put(object, copy);
            for (Field field : fields(object.getClass())) {
                Object value = field.get(object);
                if (value instanceof RealmList || (managed && field.getType() == RealmList.class)) {
                    RealmList<Object> list = new RealmList<>();
                    if (value != null) {
                        for (Object item : (RealmList<?>) value) {
                            list.add(copy(item, managed, copied));
                        }
                    }
                    list.managed = managed;
                    value = list;
                } else {
                    value = copy(value, managed, copied);
                }
                field.set(copy, value);
            }
            if (managed) {
                copy.managed = true;
                table(copy.getClass()).add(copy);
            }
            return (E) copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + object.getClass().getName(), e);
        }
    }

    private static List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = TABLES.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            TABLES.put(clazz, table);
        }
        return table;
    }

    private static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isAnnotationPresent(Ignore.class)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    private static void removeSame(List<?> list, Object object) {
        for (Iterator<?> i = list.iterator(); i.hasNext(); ) {
            if (i.next() == object) {
                i.remove();
            }
        }
    }

    private static void checkInTransaction() {
        if (!WRITE.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
