/*
 * Gives a package its own Solr client container while the package component runs. Starting
 * collects the container from each parent package's SolrFeature and builds a new container over
 * them, using this package's name, the cache size and a factory made for the package. The
 * container is then published as this package's SolrFeature, which child packages can chain to in
 * turn. Stopping removes the feature before closing the container, and rollback reuses stop.
 */
package io.toro.martini.ipackage;

import io.toro.martini.ipackage.exception.FeatureNotSupported;
import io.toro.martini.solr.SolrClientContainer;
import io.toro.martini.solr.SolrClientFactoryProducer;
import io.toro.martini.solr.SolrFeature;

import java.util.ArrayList;
import java.util.List;

final class SolrComponent extends PackageComponent {


    private static final String COMPONENT_NAME = "Solr Component";
    private final SolrClientFactoryProducer solrClientFactoryProducer;
    /**
     * Becomes the maximum number of clients the container keeps cached for this package.
     */
    private final int solrClientLruCacheSize;

    private SolrClientContainer solrClientContainer;

    SolrComponent(final MartiniPackage martiniPackage,
                  final SolrClientFactoryProducer solrClientFactoryProducer,
                  final int solrClientLruCacheSize) {

        super(martiniPackage, COMPONENT_NAME);
        this.solrClientFactoryProducer = solrClientFactoryProducer;
        this.solrClientLruCacheSize = solrClientLruCacheSize;
    }

    @Override
    protected void startInternal() {

        List<SolrClientContainer> containers = new ArrayList<>();

        // A parent without a SolrFeature throws FeatureNotSupported and is skipped, so only
        // parents that have Solr become fallbacks.
        for (MartiniPackage parentPackage : getMartiniPackage().getParentPackages()) {

           try {
               SolrFeature solrFeature = parentPackage.getFeature(SolrFeature.class);
               containers.add(solrFeature.getContainer());
           } catch (FeatureNotSupported e) {
               //rare case of a parent package that does not have solr
           }

        }

        this.solrClientContainer = new SolrClientContainer(getMartiniPackage().getName(),
                solrClientLruCacheSize,
                solrClientFactoryProducer.createFactory(getMartiniPackage()),
                containers);

        getMartiniPackage().addFeature(new SolrFeature(getMartiniPackage(), solrClientContainer));
    }

    @Override
    protected void stopInternal() {
        // The null check below covers a stop or rollback that runs before startInternal assigned
        // the container.
        getMartiniPackage().removeFeature(SolrFeature.class);

        try {
            if (solrClientContainer != null) {
                solrClientContainer.close();
            }
        } catch (Exception e) {
            logger.warn("There was a problem in closing Solr Feature. Memory leak may occur", e);
        }
    }

    @Override
    protected void internalRollback() {
        stopInternal();
    }
}
