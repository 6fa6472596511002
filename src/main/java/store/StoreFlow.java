package store;

/**
 * A purchase flow of a store; the Play store provider makes none.
 */
public interface StoreFlow<M> {
}
