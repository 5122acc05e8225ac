/*
 * Signals a missing Solr core as a NOT_FOUND SolrException, carrying the core name and, when
 * known, the package in which the lookup failed.
 */
package io.toro.martini.solr;

import java.util.Objects;

import org.apache.solr.common.SolrException;

/**
 * {@code SolrCoreNotFoundException} exception thrown when Martini failed to find request Solr Core
 */
public final class SolrCoreNotFoundException extends SolrException {

    private final String coreName;
    private final String packageName;

    public SolrCoreNotFoundException(final String coreName) {
        this(coreName, null);
    }

    public SolrCoreNotFoundException(final String coreName, final String packageName) {
        this(coreName, packageName, null);
    }

    public SolrCoreNotFoundException(final String coreName, final String packageName, final Throwable cause) {
        // No message is given to the superclass; getMessage below builds the text from the fields
        // instead.
        super(ErrorCode.NOT_FOUND, cause);
        this.coreName = Objects.requireNonNull(coreName, "coreName is null");
        this.packageName = packageName;
    }


    public String getCoreName() {
        return coreName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getMessage() {
        // For example, core "orders" without a package gives "Solr core 'orders' not found". With
        // package "shop" the message gains " in package 'shop'".
        StringBuilder message = new StringBuilder("Solr core '" + coreName + "' not found");
        if (packageName!=null) {
            message.append(" in package '").append(packageName).append("'");
        }
        return message.toString();
    }
}
