/*
 * Start-up code calls create with the build's source and then setup; until setup runs,
 * AppConfig.getInstance throws.
 */
package com.gartaza.faxlib;

import core.ConfigSource;

/**
 * Takes the build's ConfigSource at start-up; setup makes it the one AppConfig.getInstance() reads.
 */
public class ConfigProcessor {
    final ConfigSource config;

    ConfigProcessor(ConfigSource config) {
        this.config = config;
    }

    public static ConfigProcessor create(ConfigSource config) {
        return new ConfigProcessor(config);
    }

    /**
     * Each call installs a fresh AppConfig over the previous one.
     */
    public void setup() {
        AppConfig.install(config);
    }

    public ConfigSource getConfig() {
        return config;
    }
}
