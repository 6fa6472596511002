package com.gartaza.faxlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.Test;

import core.ConfigSource;

public class AppConfigTest {

    @Test
    public void theScreensReadTheBuildConfigThatSetupInstalled() {
        // a build on channel "H" named snapfax
        ConfigSource source = (ConfigSource) Proxy.newProxyInstance(ConfigSource.class.getClassLoader(),
                new Class<?>[]{ConfigSource.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getChannel": return "H";
                        case "getName": return "snapfax";
                        case "getWebClientId": return "web-client";
                        default: return null;
                    }
                });

        ConfigProcessor.create(source).setup();

        assertEquals("H", AppConfig.getInstance().getConfig().getEdition());
        assertEquals("H", AppConfig.getInstance().getAppInfo().getStoreType());
        assertEquals("H", AppConfig.getInstance().getConfig().getLoginType());
        assertEquals("snapfax", FaxLibConfig.getInstance().getProduct().getName());
        assertEquals("web-client", AppConfig.getInstance().getConfig().getServerClientId());
        assertTrue(AppConfig.instance().settings().isFaxEnabled());
    }
}
