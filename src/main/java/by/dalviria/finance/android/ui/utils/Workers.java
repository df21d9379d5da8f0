/*
 * Shared pool of three threads for cache work; further tasks wait in the pool's unbounded queue.
 */
package by.dalviria.finance.android.ui.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Workers {

    private static final int CACHE_WORKER_THREADS_COUNT = 3;

    public static final ExecutorService CACHE_WORKER = Executors.newFixedThreadPool(CACHE_WORKER_THREADS_COUNT);
}
