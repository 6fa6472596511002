package scan;

/**
 * Told how a scan flow ended; every method is optional.
 */
public interface FlowCallback {
}
