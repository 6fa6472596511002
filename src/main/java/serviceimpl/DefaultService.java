package serviceimpl;

import services.Service;

/**
 * The app's default service.
 */
public class DefaultService implements Service {
}
