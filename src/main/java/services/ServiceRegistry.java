/*
 * Keeps one Service in a static field; each register call replaces the one before it.
 */
package services;

/**
 * Holds the service registered at application start.
 */
public class ServiceRegistry {
    static Service service;

    public static void register(Service service) {
        ServiceRegistry.service = service;
    }
}
