package services;

/**
 * A service registered at application start.
 */
public interface Service {
}
