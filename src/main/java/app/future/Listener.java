package app.future;

/**
 * Is handed a {@link DeferredValue}'s value once it has been set.
 */
public interface Listener<T> {
    /**
     * Gets only the value. It is not told which deferred value it came from.
     */
    void accept(T value);
}
