package com.bitmovin.player.services.events;

import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list that keeps its elements in comparator order: add inserts before the first element that
 * compares greater than the new one. Iteration walks a snapshot, so a listener may add or remove
 * listeners while a dispatch iterates the list.
 */
class SortedList<T> extends CopyOnWriteArrayList<T> {
    private final Comparator<T> comparator;

    public SortedList(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public boolean add(T element) {
        int index = 0;
        // The >= places a new element after any equal ones, so equal elements keep their insertion
        // order. Each add scans the list and then copies the whole array.
        while (index < size() && comparator.compare(element, get(index)) >= 0) {
            index++;
        }
        super.add(index, element);
        return true;
    }
}
