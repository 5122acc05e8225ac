package io.toro.martini.ipackage;

/**
 * Something a package offers to its own code once one of its components has started.
 */
public interface Feature {

    /**
     * @return the package that owns this feature
     */
    MartiniPackage getOwningPackage();
}
