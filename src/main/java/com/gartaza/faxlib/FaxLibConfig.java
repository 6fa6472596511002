package com.gartaza.faxlib;

/**
 * The name some screens use for AppConfig.
 */
public class FaxLibConfig {
    public static AppConfig getInstance() {
        return AppConfig.getInstance();
    }
}
