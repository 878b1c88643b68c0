package app.future;

import java.util.concurrent.ForkJoinPool;

/**
 * Runs tasks off the caller's thread, on the common pool's daemon threads.
 */
public final class TaskRunner {
    private TaskRunner() {
    }

    public static void execute(Runnable task) {
        // Common-pool threads are daemons, so a pending task does not keep the JVM running.
        ForkJoinPool.commonPool().execute(task);
    }
}
