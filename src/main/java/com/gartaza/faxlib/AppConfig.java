/*
 * ConfigProcessor.setup calls install, which wraps the ConfigSource in a new AppConfig and
 * replaces the shared instance; every accessor then reads through that one Info. Info keeps no
 * copies: each getter asks the ConfigSource again, so values are whatever the source returns at
 * the time of the call.
 */
package com.gartaza.faxlib;

import core.ConfigSource;

/**
 * The build's configuration as the screens read it, backed by the ConfigSource that
 * ConfigProcessor.setup installed. getConfig, getAppInfo, getProduct and settings all give the
 * same Info.
 */
public class AppConfig {
    /**
     * Guarded by the class lock: install and getInstance are both synchronized, so a reader sees a
     * fully built AppConfig.
     */
    static AppConfig instance;

    final Info info;

    AppConfig(ConfigSource source) {
        this.info = new Info(source);
    }

    /**
     * Calling this again replaces the configuration for every later getInstance.
     */
    static synchronized void install(ConfigSource source) {
        instance = new AppConfig(source);
    }

    /**
     * Throws IllegalStateException until ConfigProcessor.setup has run.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ConfigProcessor.setup has not run");
        }
        return instance;
    }

    public static AppConfig instance() {
        return getInstance();
    }

    public Info getConfig() {
        return info;
    }

    public Info getAppInfo() {
        return getConfig();
    }

    public Info getProduct() {
        return getConfig();
    }

    public Info settings() {
        return getConfig();
    }

    public static class Info {
        final ConfigSource source;

        Info(ConfigSource source) {
            this.source = source;
        }

        /** The product name, e.g. "fax886". */
        public String getName() {
            return source.getName();
        }

        /** The store channel; "H" builds have no Google sign-in and rate in the store app. */
        public String getEdition() {
            return source.getChannel();
        }

        /**
         * Store type and login type are both the channel, so one value answers both questions.
         */
        public String getStoreType() {
            return getEdition();
        }

        public String getLoginType() {
            return getEdition();
        }

        /** The web client id Google sign-in asks the server's token for. */
        public String getServerClientId() {
            return source.getWebClientId();
        }

        /** Every build of this app sends faxes, so its price table is always offered. */
        public boolean isFaxEnabled() {
            return true;
        }
    }
}
