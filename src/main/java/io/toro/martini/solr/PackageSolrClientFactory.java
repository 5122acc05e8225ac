package io.toro.martini.solr;

/**
 * Creates a client for a package's own core that runs it in-process.
 */
final class PackageSolrClientFactory extends AbstractSolrClientFactory {

    PackageSolrClientFactory(final SolrCoreProvider coreProvider) {
        super(coreProvider);
    }

    @Override
    public MartiniSolrClient createSolrClientInternal(final SolrCore core) {
        return new EmbeddedMartiniSolrClient(core);
    }
}
