package io.toro.martini.ipackage.exception;

/**
 * Thrown when a package is asked for a feature that it does not have.
 */
public final class FeatureNotSupported extends RuntimeException {

    public FeatureNotSupported(final String packageName, final Class<?> featureType) {
        super("Package '" + packageName + "' does not support " + featureType.getSimpleName());
    }
}
