/*
 * Implementations return the Context through which AndroidPlatform reaches the application.
 */
package platform;

import android.content.Context;

/**
 * Hands the application's Context to the platform layer.
 */
public interface ContextProvider {
    Context getContext();
}
