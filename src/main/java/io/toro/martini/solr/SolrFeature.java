package io.toro.martini.solr;

import io.toro.martini.ipackage.Feature;
import io.toro.martini.ipackage.MartiniPackage;

import java.util.Objects;

/**
 * Feature that allows for packages to access a Martini Solr Client. See {@link MartiniSolrClient} and {@link SolrClientContainer}
 */
public final class SolrFeature implements Feature {

    private final SolrClientContainer container;
    private final MartiniPackage owningPackage;

    /**
     * @param owningPackage Martini package that owns this feature
     * @param container SolrClientContainer accessible via this class
     */
    public SolrFeature(final MartiniPackage owningPackage,
                       final SolrClientContainer container) {
        // The container is checked before owningPackage, so when both are null the container error
        // is the one reported.
        this.container = Objects.requireNonNull(container, "solrClientContianer is null");
        this.owningPackage = Objects.requireNonNull(owningPackage, "owningPackage is null");
    }

    /**
     * @return the package that owns this feature object
     */
    @Override
    public final MartiniPackage getOwningPackage() {
        return owningPackage;
    }

    /**
     * Get a {@link MartiniSolrClient} for a given Solr Core. The solr core must exist in the owning package or its parents
     * @param coreName to get a Solr client for
     * @return  MartiniSolrClient if the core exists
     * @throws SolrCoreNotFoundException when the Solr Core doesn't exist in this package or any of its parents
     */
    public SolrClientContainer.MartiniPackageSolrClient getSolrClient(final String coreName) {
        // Delegates to the container, which throws SolrCoreNotFoundException instead of returning
        // null when no package in the chain has the core.
        return container.getSolrClient(coreName);
    }

    /**
     * SolrComponent reads this from parent packages to build the lookup chain of a child package.
     */
    public SolrClientContainer getContainer() {
        return container;
    }
}
