package ly.img.android.pesdk.utils;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A list that is read by index between beginRead() and endRead() under a lock; additions from other threads
 * wait for the reading to end, additions from the reading thread are seen by it.
 */
public class ReadLockedList<E> {
    private final ArrayList<E> items = new ArrayList<>();
    private final ReentrantLock lock = new ReentrantLock(true);

    public void add(E item) {
        lock.lock();
        try {
            items.add(item);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Starts a read; returns false and stays unlocked when the list is empty. After true, endRead()
     * must end the read.
     */
    public boolean beginRead() {
        lock.lock();
        if (items.isEmpty()) {
            lock.unlock();
            return false;
        }
        return true;
    }

    /**
     * The item at the index, or null past the end.
     */
    public E get(int index) {
        return index < items.size() ? items.get(index) : null;
    }

    public void endRead() {
        lock.unlock();
    }
}
