// Stand-in for the absent document framework (com.tallezo.mathdoc): per-document re-entrant lock for reads, writes and updates.
package com.tallezo.mathdoc.model;

import java.util.concurrent.locks.ReentrantLock;

/**
 * One re-entrant lock per document serves as read, write and update lock (so a reader may also
 * write without deadlock). Unlocking a lock the thread does not hold does nothing.
 */
public class WmiModelLock {

    private static final ReentrantLock DETACHED = new ReentrantLock();

    private static ReentrantLock lockOf(WmiModel model) {
        WmiMathDocumentModel doc = model != null ? model.getDocument() : null;
        return doc != null ? doc.lock : DETACHED;
    }

    private static boolean acquire(WmiModel model, boolean wait) {
        ReentrantLock lock = lockOf(model);
        if (wait) {
            lock.lock();
            return true;
        }
        return lock.tryLock();
    }

    private static void release(WmiModel model) {
        ReentrantLock lock = lockOf(model);
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    public static boolean readLock(WmiModel model, boolean wait) {
        return acquire(model, wait);
    }

    public static void readUnlock(WmiModel model) {
        release(model);
    }

    public static boolean writeLock(WmiModel model, boolean wait) {
        return acquire(model, wait);
    }

    public static void writeUnlock(WmiModel model) {
        release(model);
    }

    public static boolean updateLock(WmiModel model, boolean wait) {
        return acquire(model, wait);
    }

    public static void updateUnlock(WmiModel model) {
        release(model);
    }
}
