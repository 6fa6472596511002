/*
 * An implementation begins its flow in start and reports how it ended through the given
 * FlowCallback.
 */
package scan;

/**
 * A scan flow that can take the place of the built-in camera screen.
 */
public interface ScanFlow {
    void start(FlowCallback callback);
}
