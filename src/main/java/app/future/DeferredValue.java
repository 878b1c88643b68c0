/*
 * Holds a value that is written at most once, by the first set call, and released to readers
 * through a one-count latch; get blocks until that release, and any registered listeners are then
 * handed the value on a TaskRunner task.
 */
package app.future;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A value that is set once; {@link #get()} blocks until it has been set.
 */
public class DeferredValue<T> implements Deferred<T> {
    private T value;
    private Collection<Listener<T>> listeners;
    private final CountDownLatch ready = new CountDownLatch(1);

    public synchronized void set(T value) {
        if (!isDone()) {
            this.value = value;
            // Counted down only after value is stored, so any thread returning from await sees the
            // stored value.
            ready.countDown();
            if (listeners != null) {
                TaskRunner.execute(new Runnable() {
                    @Override public void run() {
                        for (Iterator<Listener<T>> iterator = listeners.iterator(); iterator.hasNext();) {
                            Listener<T> listener = iterator.next();
                            listener.accept(value);
                        }
                        listeners = null;
                    }
                });
            }
        }
    }

    public boolean isDone() {
        while (true) {
            try {
                // A zero wait reports at once whether the latch has reached zero; an interrupt
                // simply retries.
                return ready.await(0L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Override public T get() {
        while (true) {
            try {
                // An interrupt restarts the wait rather than returning early, so get only returns
                // once set has run.
                ready.await();
            } catch (InterruptedException ignored) {
                continue;
            }
            return value;
        }
    }
}
