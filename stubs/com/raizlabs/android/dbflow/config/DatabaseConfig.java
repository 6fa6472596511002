// Stands in for DBFlow 4's DatabaseConfig (com.raizlabs.android.dbflow, not served by any registry).
package com.raizlabs.android.dbflow.config;

/** A database's settings; the app only ever hands out null, so it carries none. */
public final class DatabaseConfig {
    /**
     * Carries no settings; DBFlow's DatabaseConfig holds per-database options.
     */
    private DatabaseConfig() {
    }
}
