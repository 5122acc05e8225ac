package io.toro.martini.solr;

/**
 * Creates a client for a package's own core that runs it in-process, or, when a Solr server URL is
 * set, one for the server's prefixed core that falls back to the package's own core.
 */
final class PackageSolrClientFactory extends AbstractSolrClientFactory {

    private final String solrUrl;

    PackageSolrClientFactory(final SolrCoreProvider coreProvider, final String solrUrl) {
        super(coreProvider);
        this.solrUrl = solrUrl;
    }

    @Override
    public MartiniSolrClient createSolrClientInternal(final SolrCore core) {
        MartiniSolrClient embedded = new EmbeddedMartiniSolrClient(core);
        if (solrUrl == null) {
            return embedded;
        }
        return new FallbackCapableSolrClient(
                new HttpMartiniSolrClient(solrUrl, coreNamePrefix, core.getName()), embedded);
    }
}
