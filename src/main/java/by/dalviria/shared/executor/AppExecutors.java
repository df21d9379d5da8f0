/*
 * Process-wide thread pools: a single-thread executor that runs tasks one at a time in submission
 * order, and two separate fixed pools of four threads each.
 */
package by.dalviria.shared.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppExecutors {

    public static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    public static final ExecutorService ioExecutor = Executors.newFixedThreadPool(4);
    public static final ExecutorService networkExecutor = Executors.newFixedThreadPool(4);
}
