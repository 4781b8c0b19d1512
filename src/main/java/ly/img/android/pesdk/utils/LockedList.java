package ly.img.android.pesdk.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The fair lock guards clear, moveToEnd, removeItem and iteration. Direct access through the
 * public items bypasses it.
 */
public class LockedList<E> implements Iterable<E> {
    public final ArrayList<E> items = new ArrayList<>();
    private final Lock lock = new ReentrantLock(true);
    /**
     * A single locking iterator; iterator() returns an iterator over a copy instead.
     */
    private final LockedIterator iterator = new LockedIterator();

    public void clear() {
        lock.lock();
        items.clear();
        lock.unlock();
    }

    /**
     * remove drops the first equal element, so an item added once stays a single entry, now last.
     */
    public void moveToEnd(E item) {
        lock.lock();
        items.remove(item);
        items.add(item);
        lock.unlock();
    }

    public void removeItem(E item) {
        lock.lock();
        items.remove(item);
        lock.unlock();
    }

    /**
     * Copies the list while holding the lock and returns an iterator over that copy.
     */
    @Override
    public Iterator<E> iterator() {
        lock.lock();
        ArrayList<E> copy = new ArrayList<>(items);
        lock.unlock();
        return copy.iterator();
    }

    private final class LockedIterator implements Iterator<E> {
        protected int index = 0;

        @Override
        public boolean hasNext() {
            if (items.size() > index) {
                return true;
            }
            // Releases the lock held while this iterator is in use.
            lock.unlock();
            return false;
        }

        @Override
        public E next() {
            return items.get(index++);
        }
    }
}
