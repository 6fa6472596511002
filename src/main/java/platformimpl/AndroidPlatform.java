/*
 * Adapts Android to the Platform interface by holding the ContextProvider given at construction.
 * The provider is final and never replaced.
 */
package platformimpl;

import platform.ContextProvider;
import platform.Platform;

/**
 * Android as the platform: it reaches the application through the given ContextProvider.
 */
public class AndroidPlatform implements Platform {
    final ContextProvider contextProvider;

    public AndroidPlatform(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }
}
