package app.future;

/**
 * A value that may not be there yet; {@link #get()} waits for it.
 */
public interface Deferred<T> {
    /**
     * Blocks the calling thread until the value is there; there is no timeout.
     */
    T get();
}
