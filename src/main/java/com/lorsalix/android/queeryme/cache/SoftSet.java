/*
 * A set whose members are held by soft references, so the garbage collector may clear any member.
 * Cleared references land in a ReferenceQueue and are purged from the backing HashSet at the start
 * of add, size and iteration, all under the lock on that HashSet. iterator and getList copy the
 * live values into a list under the same lock.
 */
package com.lorsalix.android.queeryme.cache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SoftSet<V> extends AbstractSet<V> {
    private HashSet<SoftValue> mSet = new HashSet<SoftValue>();
    private ReferenceQueue<V> mDeleteQueue = new ReferenceQueue<V>();

    private static final long serialVersionUID = 8396048198796713572L;

    public SoftSet() {
    }

    private class SoftValue extends SoftReference<V> {
        /**
         * Hash of the value taken at construction, so the reference stays in the same bucket after
         * its value is cleared and can still be found for removal.
         */
        int mHashCode;

        public SoftValue(V r, ReferenceQueue<? super V> q) {
            super(r, q);
            mHashCode = r.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            boolean retval = false;
            V thisval = get();

            // Two live values compare by their own equals; once either side is cleared, a
            // reference equals only itself, so purging a cleared reference never removes a live
            // member that was equal to it.
            if (o instanceof SoftSet.SoftValue) {
                V otherVal = ((SoftValue) o).get();
                if (thisval != null && otherVal != null) {
                    retval = thisval.equals(otherVal);
                } else {
                    retval = super.equals(o);
                }
            } else {
                if (thisval != null) {
                    retval = thisval.equals(o);
                }
            }

            return retval;
        }

        @Override
        public int hashCode() {
            return mHashCode;
        }
    }

    /**
     * A null value throws when its hash is taken; adding a value equal to a live member returns
     * false and keeps the existing reference.
     */
    public boolean add(V object) {
        synchronized (mSet) {
            processQueue();
            SoftValue newRef = new SoftValue(object, mDeleteQueue);
            boolean notExist = mSet.add(newRef);
            return notExist;
        }
    }

    @SuppressWarnings("unchecked")
    private void processQueue() {
        synchronized (mSet) {
            SoftValue sv;
            while (true) {
                sv = (SoftValue) mDeleteQueue.poll();
                if (sv == null)
                    break;
                mSet.remove(sv);
            }
        }
    }

    public int size() {
        synchronized (mSet) {
            processQueue();
            return mSet.size();
        }
    }

    // -------------------------------------------------------------------------
    // Note, everything below is used solely for implementing the iterator
    // -------------------------------------------------------------------------

    private class MyIter implements Iterator<V> {
        /**
         * Iteration walks a strong snapshot, so values cannot vanish mid-loop; remove() drops the
         * last value from both the snapshot and the set.
         */
        private Iterator<V> mListIter;
        private ArrayList<V> mList;
        private V mLast;

        public MyIter() {
            synchronized (mSet) {
                processQueue();
                mList = new ArrayList<V>(mSet.size());
                Iterator<SoftValue> mIter = mSet.iterator();
                while (mIter.hasNext()) {
                    SoftReference<V> softRef = mIter.next();
                    V nextVal = softRef.get();
                    if (nextVal != null) {
                        mList.add(nextVal);
                    } else {
                        mIter.remove();
                    }
                }
            }
            mListIter = mList.iterator();
        }

        public boolean hasNext() {
            return mListIter.hasNext();
        }

        public V next() {
            return mLast = mListIter.next();
        }

        public void remove() {
            mListIter.remove();
            synchronized (mSet) {
                // A lookup key holding the last value; it matches the stored reference by value
                // equality, since mLast is still held strongly.
                mSet.remove(new SoftValue(mLast, null));
            }
        }
    }

    @Override
    public Iterator<V> iterator() {
        return new MyIter();
    }

    /**
     * Returns a new snapshot list; changing it does not change the set.
     */
    public List<V> getList() {
        MyIter iter = new MyIter();
        return iter.mList;
    }
}
