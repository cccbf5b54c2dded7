/*
 * Set-like list that can be changed while it is being iterated. Each iterator locks the list from
 * its creation until it reaches its end. Removals and clears made while locked leave null slots
 * and mark the list dirty, and the last unlock removes those slots in one pass. Iterators skip
 * null slots and stop at the size seen when they were created, so items added mid-iteration are
 * not visited by them.
 */
package com.yandex.div.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class IterationSafeList<E> implements Iterable<E> {

    private final List<E> items = new ArrayList<>();
    private int count = 0;
    private int lockCount = 0;
    private boolean dirty = false;

    public void clear() {
        count = 0;
        if (lockCount == 0) {
            items.clear();
            return;
        }

        int listSize = items.size();
        // Only a non-empty list needs compacting later.
        dirty |= (listSize != 0);
        for (int i = 0; i < listSize; i++) {
            items.set(i, null);
        }
    }

    public boolean add(E item) {
        // Null is refused because null marks removed slots; an item equal to one already held is
        // refused too.
        if (item == null || items.contains(item)) {
            return false;
        }

        items.add(item);
        count++;

        return true;
    }

    @Override
    public Iterator<E> iterator() {
        return new SafeIterator();
    }

    public boolean remove(E item) {
        if (item == null) {
            return false;
        }

        int index = items.indexOf(item);
        if (index == -1) {
            return false;
        }

        if (lockCount == 0) {
            items.remove(index);
        } else {
            // Shifting items would move elements under live iterators, so the slot is nulled
            // instead; removing b from [a, b, c] mid-loop leaves [a, null, c], which becomes [a,
            // c] on unlock.
            dirty = true;
            items.set(index, null);
        }
        count--;

        return true;
    }

    private int rawSize() {
        return items.size();
    }

    private void compact() {
        // Walks backward so removing an index does not shift the indexes still to be checked.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) == null) {
                items.remove(i);
            }
        }
    }

    private void unlock() {
        lockCount--;
        // Compaction waits until no iterator holds a lock.
        if (lockCount > 0) {
            return;
        }

        if (!dirty) {
            return;
        }
        dirty = false;
        compact();
    }

    private E getRaw(int index) {
        return items.get(index);
    }

    private void lock() {
        lockCount++;
    }

    private class SafeIterator implements Iterator<E> {

        private final int end;
        private boolean finished;
        private int index = 0;

        private SafeIterator() {
            lock();
            end = rawSize();
        }

        /**
         * Guarded so an iterator unlocks only once even if it hits its end again; an iterator
         * dropped before reaching its end never unlocks.
         */
        private void finish() {
            if (!finished) {
                finished = true;
                unlock();
            }
        }

        @Override
        public boolean hasNext() {
            while (index < end && getRaw(index) == null) {
                index++;
            }
            if (index < end) {
                return true;
            } else {
                finish();
                return false;
            }
        }

        @Override
        public E next() {
            while (index < end && getRaw(index) == null) {
                index++;
            }
            if (index < end) {
                return getRaw(index++);
            } else {
                finish();
                throw new NoSuchElementException();
            }
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
