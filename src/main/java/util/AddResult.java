/*
 * The two factories each create one side of the pair. The constructor is package-private, so
 * outside util the factories are the only way to make one.
 */
package util;

/**
 * Either a value or the error that kept it from being made.
 */
public class AddResult<V, E extends Exception> {
    final V value;
    final E error;

    AddResult(V value, E error) {
        this.value = value;
        this.error = error;
    }

    public static <V, E extends Exception> AddResult<V, E> success(V value) {
        return new AddResult<V, E>(value, null);
    }

    public static <V, E extends Exception> AddResult<V, E> failure(E error) {
        return new AddResult<V, E>(null, error);
    }

    public boolean isSuccess() {
        // Both conditions must hold. success(null) is not a success, even though getError also
        // returns null for it.
        return error == null && value != null;
    }

    public V getValue() {
        return value;
    }

    public E getError() {
        return error;
    }
}
