/*
 * A lazily created holder, shared across the process, of one single-thread executor. Every post,
 * from any caller, is queued behind earlier ones and runs in order on that one background thread.
 */
package app.webhelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Runs posted work off the main thread, one task after another.
public final class Dispatcher {
    public static Dispatcher instance;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Synchronized so that two first callers cannot each create an instance with its own thread.
     */
    public static synchronized Dispatcher getInstance() {
        if (instance == null) {
            instance = new Dispatcher();
        }
        return instance;
    }

    public void post(Runnable task) {
        executor.execute(task);
    }
}
