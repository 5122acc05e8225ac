package io.toro.martini.ipackage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A part of a package that is started with it and stopped with it. A start that fails is rolled
 * back, then its exception is rethrown.
 */
public abstract class PackageComponent {

    protected final Logger logger;
    private final MartiniPackage martiniPackage;

    protected PackageComponent(final MartiniPackage martiniPackage, final String componentName) {
        this.martiniPackage = martiniPackage;
        this.logger = LoggerFactory.getLogger(componentName + " [" + martiniPackage.getName() + "]");
    }

    public MartiniPackage getMartiniPackage() {
        return martiniPackage;
    }

    public void start() {
        try {
            startInternal();
        } catch (RuntimeException e) {
            logger.warn("Start failed, rolling back: {}", e.getMessage());
            rollback();
            throw e;
        }
    }

    public void stop() {
        stopInternal();
    }

    public void rollback() {
        internalRollback();
    }

    protected abstract void startInternal();

    protected abstract void stopInternal();

    protected abstract void internalRollback();
}
