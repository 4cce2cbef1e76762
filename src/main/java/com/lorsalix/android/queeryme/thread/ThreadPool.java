package com.lorsalix.android.queeryme.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed number of worker threads; tasks beyond that wait in its queue.
 */
public class ThreadPool extends ThreadPoolExecutor {

    private ThreadPool(int numThreads) {
        // Core and maximum sizes are equal and the queue is unbounded, so there are never more
        // than numThreads threads and no task is rejected for lack of room.
        super(numThreads, numThreads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static ThreadPool createThreadPool(int numThreads) {
        return new ThreadPool(numThreads);
    }
}
