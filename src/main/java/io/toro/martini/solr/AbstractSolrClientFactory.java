package io.toro.martini.solr;

import java.util.Objects;

/**
 * Class for encapsulating the prefixing functionality of {@link SolrClientFactory} implementations
 */
abstract class AbstractSolrClientFactory implements SolrClientFactory {

    private final SolrCoreProvider coreProvider;
    /**
     * Subclasses may read this. It stays null until setCoreNamePrefix is called.
     */
    protected String coreNamePrefix;

    protected AbstractSolrClientFactory(final SolrCoreProvider coreProvider) {
        this.coreProvider = Objects.requireNonNull(coreProvider, "coreProvider is null");
    }

    void setCoreNamePrefix(final String coreNamePrefix) {
        this.coreNamePrefix = coreNamePrefix;
    }

    /**
     * Final, so every subclass gets the same lookup: a missing core always throws
     * SolrCoreNotFoundException, without a package name.
     */
    @Override
    public final MartiniSolrClient createSolrClient(final String coreName) {
        SolrCore solrCore = coreProvider.findByName(coreName)
                .orElseThrow(() -> new SolrCoreNotFoundException(coreName));

        return createSolrClientInternal(solrCore);
    }

    /**
     * Creates a {@link MartiniSolrClient} from a {@link SolrCore}.
     * @param core SolrCore to create a client from
     * @return MartiniSolrClient
     */
    abstract public MartiniSolrClient createSolrClientInternal(final SolrCore core);

    /**
     * Subclasses that hold shared resources must override this to release them.
     */
    @Override
    public void close() {
        //no-op by default. implementations should override if necessary
    }
}
