/*
 * An ArrayList whose add, get, set, remove, clear, addAll and removeAll run while holding one lock
 * on the ClockArrayList class object, so calls on every instance, whatever its element type,
 * exclude each other. Methods not overridden here, such as size, contains or toArray, take no
 * lock. The iterator copies the list with toArray on each next call and walks only up to the size
 * seen when it was created. It throws ConcurrentModificationException once a structural change has
 * been made other than through the iterator.
 */
package com.samsung.android.gearoplugin.util;

import android.annotation.TargetApi;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;

public class ClockArrayList<E> extends ArrayList<E> {

    /**
     * Copies the given list's elements, without taking the class lock.
     */
    public ClockArrayList(ClockArrayList<E> mClocksSetupList) {
        super(mClocksSetupList);
    }

    public ClockArrayList() {
        super();
    }

    public ClockArrayList(ArrayList<E> intialSource) {
        super(intialSource);
    }

    @Override
    public boolean add(E object) {
        synchronized (ClockArrayList.class) {
            return super.add(object);
        }
    }

    @Override
    public E get(int location) {
        synchronized (ClockArrayList.class) {
            return super.get(location);
        }
    }

    @Override
    public E set(int location, E object) {
        synchronized (ClockArrayList.class) {
            return super.set(location, object);
        }
    }

    @Override
    public void add(int location, E object) {
        synchronized (ClockArrayList.class) {
            super.add(location, object);
        }
    }

    @Override
    public E remove(int location) {
        synchronized (ClockArrayList.class) {
            return super.remove(location);
        }
    }

    @Override
    public boolean remove(Object object) {
        synchronized (ClockArrayList.class) {
            return super.remove(object);
        }
    }

    @Override
    public void clear() {
        synchronized (ClockArrayList.class) {
            super.clear();
        }
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        synchronized (ClockArrayList.class) {
            return super.addAll(collection);
        }
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        synchronized (ClockArrayList.class) {
            return super.removeAll(collection);
        }
    }

    @NonNull
    @Override
    public Iterator<E> iterator() {
        return new Itr();
    }

    /**
     * Iterator that reads elements from a toArray() snapshot under the class lock.
     */
    private class Itr implements Iterator<E> {
        int cursor;       // index of next element to return
        int lastRet = -1; // index of last element returned; -1 if no such
        /**
         * Captured at creation; a structural change made other than through this iterator makes
         * next and remove throw.
         */
        int expectedModCount = modCount;
        /**
         * Elements added after the iterator is made are never visited, because hasNext stops at
         * this count.
         */
        protected int limit = ClockArrayList.this.size();

        @Override
        public boolean hasNext() {
            synchronized (ClockArrayList.class) {
                return cursor < limit;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public E next() {
            synchronized (ClockArrayList.class) {
                if (modCount != expectedModCount)
                    throw new ConcurrentModificationException();
                int i = cursor;
                if (i >= limit)
                    throw new NoSuchElementException();
                // A fresh copy on each call costs O(n) per step, and it also shows values replaced
                // by set, which leaves modCount unchanged.
                Object[] elementData = ClockArrayList.this.toArray();
                if (i >= elementData.length)
                    throw new ConcurrentModificationException();
                cursor = i + 1;
                return (E) elementData[lastRet = i];
            }
        }

        @Override
        public void remove() {
            synchronized (ClockArrayList.class) {
                if (lastRet < 0)
                    throw new IllegalStateException();
                if (modCount != expectedModCount)
                    throw new ConcurrentModificationException();
                try {
                    // Re-enters the class lock, which Java monitors allow, and changes modCount;
                    // the cursor steps back so the element shifted into lastRet comes next, and
                    // limit shrinks by one to match.
                    ClockArrayList.this.remove(lastRet);
                    cursor = lastRet;
                    lastRet = -1;
                    expectedModCount = modCount;
                    limit--;
                } catch (IndexOutOfBoundsException ex) {
                    throw new ConcurrentModificationException();
                }
            }
        }

        @TargetApi(24)
        @Override
        public void forEachRemaining(Consumer<? super E> consumer) {
            Objects.requireNonNull(consumer);
            // Unlike next, this runs without the class lock and is bounded by the list's current
            // size rather than limit; the consumer sees one snapshot, and the loop stops early if
            // modCount changes.
            final int size = ClockArrayList.this.size();
            int i = cursor;
            if (i < size) {
                final Object[] es = ClockArrayList.this.toArray();
                if (i >= es.length)
                    throw new ConcurrentModificationException();
                for (; i < size && modCount == expectedModCount; i++)
                    consumer.accept((E) es[i]);
                cursor = i;
                lastRet = i - 1;
                if (modCount != expectedModCount)
                    throw new ConcurrentModificationException();
            }
        }
    }
}
